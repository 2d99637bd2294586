package com.microblink.capture

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.microblink.capture.result.CaptureResult
import com.microblink.capture.result.contract.MbCapture
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.stub.BitmapImageProxy
import com.microblink.capture.stub.EngineStub
import com.microblink.capture.ux.secured.CaptureOverlayController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Minimal smoke check of the capture screen; the real screen tests live beside it. */
@RunWith(RobolectricTestRunner::class)
class ScreenSmokeTest {

    @After
    fun lock() = EngineStub.lock()

    private fun launch(): CaptureActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = MbCapture().createIntent(app, CaptureSettings())
        return Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
    }

    private fun feed(activity: CaptureActivity, bitmap: Bitmap) {
        (activity.scanningOverlay as CaptureOverlayController).createResolutionRequest()
            .analyzer.analyze(BitmapImageProxy(bitmap))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun card(): Bitmap {
        val w = 640
        val h = 480
        val pixels = IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            if (x >= w * 0.2 && x < w * 0.8 && y >= h * 0.25 && y < h * 0.75) -1 else 0xFF3C3C3C.toInt()
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun result(activity: CaptureActivity): CaptureResult {
        val shadow = shadowOf(activity)
        return MbCapture().parseResult(shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun withoutLicenceTheFirstFrameEndsWithLicenceCheck() {
        val activity = launch()
        feed(activity, card())
        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(CaptureResult.Status.ERROR_LICENCE_CHECK, result(activity).status)
    }

    @Test
    fun cardFramesCaptureTheDocument() {
        EngineStub.unlock(RuntimeEnvironment.getApplication())
        val activity = launch()
        repeat(3) { feed(activity, card()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(3) { feed(activity, card()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = result(activity)
        assertEquals(CaptureResult.Status.DOCUMENT_CAPTURED, result.status)
    }
}
