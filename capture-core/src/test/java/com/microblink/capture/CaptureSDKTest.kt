/*
 * Locks EngineStub and checks three things. Every licence setter, by key, file or buffer and with
 * or without a licensee, throws InvalidLicenceKeyException with the engine's own message. Analysis
 * then fails with INVALID_LICENSE_KEY. Starting the SDK also passes the engine device info that
 * contains Build.MODEL.
 */
package com.microblink.capture

import com.microblink.capture.directapi.AnalysisError
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.licence.exception.InvalidLicenceKeyException
import com.microblink.capture.stub.EngineStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptureSDKTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyLicenceSetterIsRefusedWithTheEnginesMessageAndAnalysisStaysLocked() {
        EngineStub.lock()
        // terminate drops any earlier initialization, so the analysis at the end initializes again
        // under the locked stub.
        AnalyzerRunner.terminate()
        val buffer = "licence".toByteArray()
        val setters = listOf<() -> Unit>(
            { CaptureSDK.setLicenseKey("key", context) },
            { CaptureSDK.setLicenseKey("key", "licensee", context) },
            { CaptureSDK.setLicenseFile("licence.key", context) },
            { CaptureSDK.setLicenseFile("licence.key", "licensee", context) },
            { CaptureSDK.setLicenseBuffer(buffer, context) },
            { CaptureSDK.setLicenseBuffer(buffer, "licensee", context) }
        )
        for (setLicence in setters) {
            val refusal = assertThrows(InvalidLicenceKeyException::class.java) { setLicence() }
            assertTrue(refusal.message!!.isNotBlank())
            // The message must be the engine's specific refusal, not the generic not-activated
            // text.
            assertNotEquals("License key is not activated.", refusal.message)
        }

        assertEquals(AnalysisError.INVALID_LICENSE_KEY, analyze(Frames.image(Frames.card())))
    }

    @Test
    fun deviceInfoReachesTheEngineWhenTheSdkStarts() {
        // runCatching ignores whether the key is accepted; only the device info report matters
        // here.
        runCatching { CaptureSDK.setLicenseKey("key", context) }

        val reported = EngineStub.nativeDeviceInfo()!!
        assertTrue(reported, reported.contains(android.os.Build.MODEL))
    }
}
