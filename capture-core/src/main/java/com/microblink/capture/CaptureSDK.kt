package com.microblink.capture

import android.content.Context
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.hardware.DeviceInfo
import com.microblink.capture.licence.LicenceManager

/**
 * Entry point for unlocking the SDK with a license.
 *
 * The SDK will function as expected only if it is signed with a valid license key.
 * A valid license must be set with [setLicenseKey], [setLicenseFile] or [setLicenseBuffer]
 * before utilizing the SDK in any way.
 */
object CaptureSDK {

    /**
     * Runs on first access to the object, so the first license setter call rethrows any native
     * load error before anything else runs; device info is reported once per process.
     */
    init {
        // re-throw any error recorded while loading the native library
        if (NativeLibraryLoader.loadError != null) {
            // loadError belongs to another object, so it cannot be smart-cast after the null check
            // and is read again.
            throw checkNotNull(NativeLibraryLoader.loadError)
        }

        DeviceInfo.reportDeviceInfo()
    }

    /**
     * A valid license key is required to unlock SDK.
     *
     * The SDK won't be functional until a valid [base64LicenseKey] is set.
     *
     * @param base64LicenseKey license key
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseKey(base64LicenseKey: String, applicationContext: Context) {
        // Only the application context is kept, so a passed Activity is not held by this
        // process-wide object.
        val context = applicationContext.applicationContext
        // The native side receives the context before the license is handed to LicenceManager.
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager.setLicenceKey(base64LicenseKey, applicationContext)
    }

    /**
     * A valid license key is required to unlock SDK.
     *
     * The SDK won't be functional until a valid [base64LicenseKey] is set.
     *
     * @param base64LicenseKey license key
     * @param licensee name of the licensee the key is issued to
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseKey(
        base64LicenseKey: String,
        licensee: String,
        applicationContext: Context
    ) {
        // Same order as the single-argument overload: native context, stored context, then the
        // licence.
        val context = applicationContext.applicationContext
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager
            .setLibraryLicenceKey(base64LicenseKey, licensee, applicationContext)
    }

    /**
     * A valid license file is required to unlock CaptureSDK.
     *
     * The SDK won't be functional until a valid [licenseFilePath] is set.
     *
     * @param licenseFilePath path to the license file
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseFile(licenseFilePath: String, applicationContext: Context) {
        val context = applicationContext.applicationContext
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager.setLicenceFile(licenseFilePath, applicationContext)
    }

    /**
     * A valid license file is required to unlock CaptureSDK.
     *
     * The SDK won't be functional until a valid [licenseFilePath] is set.
     *
     * @param licenseFilePath path to the license file
     * @param licensee name of the licensee the file is issued to
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseFile(
        licenseFilePath: String,
        licensee: String,
        applicationContext: Context
    ) {
        // Same order as the other setters: native context, stored context, then the licence.
        val context = applicationContext.applicationContext
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager
            .setLibraryLicenceFile(licenseFilePath, licensee, applicationContext)
    }

    /**
     * A valid license file as a byte array is required to unlock CaptureSDK.
     *
     * The SDK won't be functional until a valid [licenseBuffer] is set.
     *
     * @param licenseBuffer bytes representing a valid SDK license
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseBuffer(licenseBuffer: ByteArray, applicationContext: Context) {
        val context = applicationContext.applicationContext
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager.setLicenceBuffer(licenseBuffer, applicationContext)
    }

    /**
     * A valid license file as a byte array is required to unlock CaptureSDK.
     *
     * The SDK won't be functional until a valid [licenseBuffer] is set.
     *
     * @param licenseBuffer bytes representing a valid SDK license.
     * @param licensee name of the licensee the license is issued to
     * @param applicationContext context whose application context is used by the SDK
     */
    fun setLicenseBuffer(
        licenseBuffer: ByteArray,
        licensee: String,
        applicationContext: Context
    ) {
        // Same order as the other setters: native context, stored context, then the licence.
        val context = applicationContext.applicationContext
        applicationContextNativeInitialize(context)

        this.applicationContext = context

        LicenceManager.setLibraryLicenceBuffer(licenseBuffer, licensee, applicationContext)
    }

    private external fun applicationContextNativeInitialize(applicationContext: Context)

    /**
     * Null until a license setter runs; Analyzer treats null as no license set. The private setter
     * keeps those setters the only writers.
     */
    internal var applicationContext: Context? = null
        private set

}
