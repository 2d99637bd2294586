package com.microblink.capture.licence

import com.microblink.capture.core.secured.LicenceRight
import com.microblink.capture.core.secured.NativeLibraryLoader

/**
 * The load check below runs on first access, as in LicenceManager.
 */
object RightsManager {
    init {
        /**
         * This tiny block of code ensures the library is loaded and available.
         * Even if it is the very first to access the RightsManager.
         */
        NativeLibraryLoader.loadError?.let { throw it }
    }

    /**
     * Rights are passed to native code by their int value.
     */
    private external fun nativeIsRightEnabled(right: Int): Boolean

    private external fun nativeGetLicenseID(): String?

    private external fun nativeIsProtectionEnabled(): Boolean

    private external fun nativeGetBuildVersion(): String?

    private external fun nativeGetApplicationID(): String?

    internal fun isRightEnabled(right: LicenceRight): Boolean =
        nativeIsRightEnabled(right.intValue)

    /**
     * A missing native licence id becomes an empty string, while buildVersion stays nullable.
     */
    val licenceId: String
        get() = nativeGetLicenseID() ?: ""

    val isProtectionEnabled: Boolean
        get() = nativeIsProtectionEnabled()

    val buildVersion: String?
        get() = nativeGetBuildVersion()

    val applicationId: String
        get() = nativeGetApplicationID() ?: ""
}
