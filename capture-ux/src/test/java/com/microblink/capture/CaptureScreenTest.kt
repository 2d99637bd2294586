/*
 * Robolectric tests that start CaptureActivity through Screen, feed it stub frames and read back
 * the CaptureResult it sets. EngineStub decides whether a licence is present, so each test that
 * needs capture unlocks it first.
 */
package com.microblink.capture

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import com.microblink.capture.camera.CameraFragment
import com.microblink.capture.result.CaptureResult.Status
import com.microblink.capture.result.contract.MbCapture.CancelReason
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.settings.UxSettings
import com.microblink.capture.stub.EngineStub
import com.microblink.capture.ux.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The capture screen launched through MbCapture's intent, and each CaptureResult it returns. */
@RunWith(RobolectricTestRunner::class)
class CaptureScreenTest {

    /**
     * Relocks the engine after every test, so an unlock never leaks into the next test.
     */
    @After
    fun lock() = EngineStub.lock()

    @Test
    fun opensWithCameraFragmentOverlayAndTheIntentsSettings() {
        val s = Screen()
        assertTrue(s.activity.supportFragmentManager.findFragmentById(R.id.mb_capture_camera_fragment) is CameraFragment)
        assertTrue(s.views.root.isAttachedToWindow)
        assertEquals(text(R.string.mb_capture_reticle_status_sensing_front), s.status)
        // Keep-screen-on is set by default and left off when keepScreenOn is false.
        assertNotEquals(0, s.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        val off = Screen(CaptureSettings(uxSettings = UxSettings(keepScreenOn = false)))
        assertEquals(0, off.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun withoutLicenceTheFirstFrameEndsWithLicenceCheck() {
        val s = Screen()
        // There is no unlock here, so the very first frame ends the screen with a licence error
        // and RESULT_CANCELED.
        s.feed()
        assertTrue(s.activity.isFinishing)
        assertEquals(RESULT_CANCELED, shadowOf(s.activity).resultCode)
        assertEquals(Status.ERROR_LICENCE_CHECK, s.result().status)
    }

    @Test
    fun cardFramesCaptureBothSidesOrOneWithCaptureSingleSide() {
        EngineStub.unlock(app)
        val s = Screen()
        // Three card frames capture the front, and the status then asks for the back.
        s.feed(n = 3)
        assertEquals(text(R.string.mb_capture_reticle_status_sensing_back), s.status)
        assertFalse(s.activity.isFinishing)
        s.feed(frame(l = .1f, r = .9f), 3)
        // Lets the end of capture run before the result is read.
        idle(1000)
        assertEquals(RESULT_OK, shadowOf(s.activity).resultCode)
        // The default card spans 0.2 to 0.8 of 640 pixels, which is 384 wide; the back card spans
        // 0.1 to 0.9, which is 512 wide.
        val result = s.result()
        assertEquals(Status.DOCUMENT_CAPTURED, result.status)
        // each side's image is the card of its own frames
        assertEquals(listOf(384, 512), result.analyzerResult!!.run { listOf(firstSideImage!!.width, secondSideImage!!.width) })

        // With captureSingleSide, the same three frames finish capture and leave no second image.
        val single = Screen(CaptureSettings(AnalyzerSettings(captureSingleSide = true)))
        single.feed(n = 3)
        idle(1000)
        assertEquals(Status.DOCUMENT_CAPTURED, single.result().status)
        assertNull(single.result().analyzerResult!!.secondSideImage)
    }

    @Test
    fun unsuitableSettingsDeniedCameraAndExitEndTheScreen() {
        EngineStub.unlock(app)
        val unsuitable = Screen(CaptureSettings(AnalyzerSettings(minimumDocumentDpi = 400)))
        // A 320x240 frame under a 400 minimumDocumentDpi ends the screen with
        // ERROR_ANALYZER_SETTINGS_UNSUITABLE.
        unsuitable.feed(frame(w = 320, h = 240))
        assertEquals(Status.ERROR_ANALYZER_SETTINGS_UNSUITABLE, unsuitable.result().status)

        val denied = Screen(camera = false)
        val request = shadowOf(denied.activity).lastRequestedPermission
        // Answers the activity's own camera request with a denial, as the system would.
        denied.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        idle()
        val exit = Screen()
        exit.views.topButtonBar.exitButton.click()
        assertEquals(CancelReason.USER_REQUESTED, denied.reason())
        for (s in listOf(denied, exit)) {
            assertTrue(s.activity.isFinishing)
            assertEquals(Status.CANCELLED, s.result().status)
        }
    }
}
