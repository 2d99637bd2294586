/*
 * Plain stand-in for the closed native engine, written for tests and tries only: the test hook
 * of the engine stand-in (the C files in stubs/engine). Only tests call it; no main code does.
 */
package com.microblink.capture.stub

import android.content.Context
import com.microblink.capture.CaptureSDK
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.licence.LicenceManager
import com.microblink.capture.licence.exception.InvalidLicenceKeyException

object EngineStub {
    init {
        NativeLibraryLoader.loadError?.let { throw it }
    }

    /** Puts the engine in the licensed state, with these flags and granted rights (intValues). */
    external fun nativeUnlock(online: Boolean, protection: Boolean, rights: IntArray)

    /** Back to the unlicensed state. */
    external fun nativeLock()

    /** What DeviceInfo last reported: "androidVersion|manufacturer|model|device|cores|freq", or null. */
    external fun nativeDeviceInfo(): String?

    /**
     * Begins a test behind the licence check as the SDK runs after an accepted licence: a licence
     * setter (refused, but it keeps the application context), the licensed state, then
     * LicenceManager.initialize.
     */
    fun unlock(
        context: Context,
        online: Boolean = false,
        protection: Boolean = false,
        rights: IntArray = intArrayOf()
    ) {
        try {
            CaptureSDK.setLicenseKey("stub-test-key", context)
        } catch (e: InvalidLicenceKeyException) {
            // expected: the stand-in accepts no key
        }
        nativeUnlock(online, protection, rights)
        LicenceManager.initialize(context)
    }

    fun lock() = nativeLock()
}
