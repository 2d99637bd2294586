package com.microblink.capture.licence

import android.content.Context
import android.content.res.AssetManager
import com.microblink.capture.core.secured.CaptureSession
import com.microblink.capture.core.secured.LicenceRight
import com.microblink.capture.core.secured.ListenerRegistry
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.core.secured.NoOpPingListener
import com.microblink.capture.core.secured.PingPayloadListener
import com.microblink.capture.core.secured.SequenceUtils
import com.microblink.capture.core.secured.SharedInstances
import com.microblink.capture.core.secured.StateSnapshot
import com.microblink.capture.core.secured.UserIdProvider
import com.microblink.capture.licence.exception.InvalidLicenceKeyException

/**
 * Each setter below hands the licence to native code first and calls initialize only after the
 * native side accepts it.
 */
object LicenceManager {
    /**
     * A throw here fails the object's static initialization, so the first access reports the
     * stored load error instead of a later missing-native-method failure.
     */
    init {
        /**
         * This tiny block of code ensures the library is loaded and available.
         * Even if it is the very first to access the LicenceManager.
         */
        NativeLibraryLoader.loadError?.let { throw it }
    }

    private external fun nativeSetBase64LicenseKey(base64EncodedLicenseKey: String?): String?

    private external fun nativeSetBase64LibraryLicenseKey(
        base64EncodedLicenseKey: String,
        libraryName: String
    ): String?

    private external fun nativeSetLicenseFile(
        licenseFilePath: String?,
        assetManager: AssetManager?
    ): String?

    private external fun nativeSetLibraryLicenseFile(
        licenseFilePath: String?,
        libraryName: String?,
        assetManager: AssetManager?
    ): String?

    private external fun nativeSetLicenseBuffer(licenseBuffer: ByteArray?): String?

    private external fun nativeSetLibraryLicenseBuffer(
        licenseBuffer: ByteArray?,
        libraryName: String?
    ): String?

    private external fun nativeSubmitServerPermission(arg: String?): Int

    private external fun nativeGetLease(): Long

    private external fun nativeGetLicenceTokenState(): Int

    private external fun nativeIsLicenceOnline(): Boolean

    @JvmStatic
    internal fun initialize(applicationContext: Context) {

        // The user id provider is attached before the ping listener and the lifecycle are chosen
        // and started.
        UserIdProvider.attach(applicationContext)

        // A ping listener is used only when protection is enabled and either ping right is
        // granted; otherwise the no-op listener is used.
        val pingListener = when {
            RightsManager.isProtectionEnabled
                    && (RightsManager.isRightEnabled(LicenceRight.PING_USED)
                    || RightsManager.isRightEnabled(LicenceRight.RECOGNIZER_ALLOW_PING_PAYLOAD)) -> PingPayloadListener(applicationContext)
            else -> NoOpPingListener
        }
        // This replaces any listener set by an earlier initialize call, and it is registered
        // before onReady runs.
        ListenerRegistry.listener = pingListener
        pingListener.onReady()

        // Whether the licence is online is read only after the licence was accepted, and it picks
        // which lifecycle receives the context.
        val lifecycle = when {
            isLicenceOnline() -> CaptureSession.instance
            else -> SharedInstances.con
        }
        lifecycle.start(applicationContext)
    }

    /**
     * Sets the base64 encoded licence key.
     *
     * @param base64LicenseKey Base64 encoded licence key.
     * @throws InvalidLicenceKeyException If base64LicenseKey is invalid.
     */
    fun setLicenceKey(
        base64LicenseKey: String,
        applicationContext: Context
    ) {
        // Native returns null on success and an error message otherwise; a message becomes the
        // exception, and initialize does not run.
        nativeSetBase64LicenseKey(base64LicenseKey)?.let {
            throw InvalidLicenceKeyException(it)
        }
        initialize(applicationContext)
    }

    /**
     * Sets the base64 encoded library licence key.
     *
     * @param base64LicenseKey Base64 encoded library licence key.
     * @param licensee Name of the licensee.
     * @throws InvalidLicenceKeyException If base64LicenseKey is invalid.
     */
    fun setLibraryLicenceKey(
        base64LicenseKey: String,
        licensee: String,
        applicationContext: Context
    ) {
        // Same contract as setLicenceKey: a non-null native message is thrown, and nothing is
        // initialized.
        nativeSetBase64LibraryLicenseKey(
            base64LicenseKey,
            licensee
        )?.let {
            throw InvalidLicenceKeyException(it)
        }
        initialize(applicationContext)
    }

    /**
     * Sets the licence file in assets directory.
     *
     * @param licenseFilePath Path to licence file under assets directory, e.g. 'licence.key'.
     * @throws InvalidLicenceKeyException If licence stored at licenceFilePath is invalid.
     */
    fun setLicenceFile(
        licenseFilePath: String,
        applicationContext: Context
    ) {
        // The asset manager is passed so the path is resolved inside the app's assets rather than
        // on the file system.
        nativeSetLicenseFile(
            licenseFilePath,
            applicationContext.assets
        )?.let {
            throw InvalidLicenceKeyException(it)
        }
        initialize(applicationContext)
    }

    /**
     * Sets the library licence file in assets directory.
     *
     * @param licenseFilePath Path to licence file under assets directory, e.g. 'library-licence.key'.
     * @param licensee Name of the licensee.
     * @throws InvalidLicenceKeyException if library licence stored at licenceFilePath is invalid
     */
    fun setLibraryLicenceFile(
        licenseFilePath: String,
        licensee: String,
        applicationContext: Context
    ) {
        nativeSetLibraryLicenseFile(
            licenseFilePath,
            licensee,
            applicationContext.assets
        )?.let {
            throw InvalidLicenceKeyException(it)
        }
        initialize(applicationContext)
    }

    /**
     * Sets the licence from a byte buffer.
     *
     * @param licenseBuffer Byte buffer with licence data.
     * @throws InvalidLicenceKeyException If licence buffer is invalid.
     */
    fun setLicenceBuffer(
        licenseBuffer: ByteArray,
        applicationContext: Context
    ) {
        // Same null-on-success contract as the other setters.
        nativeSetLicenseBuffer(licenseBuffer)?.let {
            throw InvalidLicenceKeyException(it)
        }

        initialize(applicationContext)
    }

    /**
     * Sets the library licence from a byte buffer.
     *
     * @param licenseBuffer Byte buffer with licence data.
     * @param licensee Name of the licensee.
     * @throws InvalidLicenceKeyException if library licence buffer is invalid.
     */
    fun setLibraryLicenceBuffer(
        licenseBuffer: ByteArray,
        licensee: String,
        applicationContext: Context
    ) {
        nativeSetLibraryLicenseBuffer(
            licenseBuffer,
            licensee
        )?.let {
            throw InvalidLicenceKeyException(it)
        }

        initialize(applicationContext)
    }

    /**
     * Submits the server permission response to the native licence check.
     *
     * @param response server permission response
     * @return [StateSnapshot]
     */
    internal fun checkServerPermission(response: String): StateSnapshot {
        // The raw status is submitted once and then reused for both the active flag and the mapped
        // server status.
        val status = nativeSubmitServerPermission(response)
        // Only status -1 counts as an active licence.
        val licenceActive = status == -1
        // The lease is scaled by 1000, e.g. a lease of 60 becomes 60000.
        val timestamp = nativeGetLease().times(1000)

        // Status codes are mapped through a table of 5 entries; codes past the table map to 3, success to 0
        val serverStatus = if (status != -1) {
            when {
                // The status is used as an index into the table copy; the table is copied again
                // for the lookup.
                status < SequenceUtils.copyPrefix(5).size ->
                    SequenceUtils.copyPrefix(5)[status]
                else ->
                    3
            }
        } else {
            0
        }
        return StateSnapshot(
            licenceActive,
            timestamp,
            serverStatus
        )
    }

    /**
     * @return one of possible token states
     */
    internal fun getLicenceTokenState(): Int {
        val status = nativeGetLicenceTokenState()
        // Token states come from a table of 3 entries; unknown codes map to 1
        return when {
            // Negative codes and codes past the end both fall back to 1, e.g. status 3 or -2 gives
            // 1.
            status < 0 || status >= SequenceUtils.copyPrefix(3).size ->
                1
            else ->
                SequenceUtils.copyPrefix(3)[status]
        }
    }

    /**
     * @return true if the native licence reports being online
     */
    internal fun isLicenceOnline(): Boolean =
        nativeIsLicenceOnline()
}
