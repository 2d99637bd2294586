/*
 * Test helpers that open the capture screen under Robolectric, build synthetic frames and drive
 * the main looper. Screen hands frames straight to the overlay's analyzer and parses the result
 * the activity sets. Filter is a shared capture filter whose verdict tests set and whose calls
 * they read back.
 */
package com.microblink.capture

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.microblink.capture.analysis.CaptureFilter
import com.microblink.capture.analysis.CaptureFilterResult
import com.microblink.capture.result.contract.MbCapture
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.stub.BitmapImageProxy
import com.microblink.capture.ux.secured.CaptureOverlayController
import kotlinx.parcelize.Parcelize
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper for [ms] (a running animation moves the clock on by itself). */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun text(res: Int): String = app.getString(res)

val View.shown get() = visibility == View.VISIBLE

/**
 * Idles after the click, so any work the click posted has run before the next assertion.
 */
fun View.click() = performClick().also { idle() }

/** A 640x480 camera frame: grey [bg] with a white card over the fractions x [l]..[r], y [t]..[b]. */
fun frame(bg: Int = 60, l: Float = .2f, t: Float = .25f, r: Float = .8f, b: Float = .75f, w: Int = 640, h: Int = 480): Bitmap {
    // Copies bg into red, green and blue under full alpha: 60 gives 0xFF3C3C3C.
    val grey = 0xFF000000.toInt() or (bg * 0x010101)
    // Turns the row-major index into x and y, and pixels inside the card's fractions are white
    // (-1). With the defaults, the card covers x 128 to 511 and y 120 to 359.
    val px = IntArray(w * h) { val x = it % w; val y = it / w; if (x >= l * w && x < r * w && y >= t * h && y < b * h) -1 else grey }
    return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
}

/** A frame of one grey level, no card. */
fun plain(level: Int) = frame(level, r = 0f)

/** The capture screen as a host app opens it: MbCapture's intent, the camera permission granted or not. */
internal class Screen(settings: CaptureSettings = CaptureSettings(), camera: Boolean = true) {
    // The permission is set before the activity is built, so the activity's first check sees it.
    init { shadowOf(app).run { if (camera) grantPermissions(Manifest.permission.CAMERA) else denyPermissions(Manifest.permission.CAMERA) } }
    // setup() takes the activity through create, start and resume.
    val controller = Robolectric.buildActivity(CaptureActivity::class.java, MbCapture().createIntent(app, settings)).setup()
    val activity: CaptureActivity = controller.get()
    // Getters, so each read sees the overlay's current state.
    val overlay get() = activity.scanningOverlay as CaptureOverlayController
    val ui get() = overlay.viewModel.uiState.value
    val views get() = overlay.cameraOverlayBinding
    val status get() = views.statusText.text.toString()

    /** Hands a frame to the camera's analyzer, as CameraX does; the screen draws at the next idle. */
    fun analyze(bitmap: Bitmap = frame()) = overlay.createResolutionRequest().analyzer.analyze(BitmapImageProxy(bitmap))

    fun feed(bitmap: Bitmap = frame(), n: Int = 1) {
        repeat(n) { analyze(bitmap) }
        // One idle after the whole batch, not one after each frame.
        idle()
    }

    fun result() = shadowOf(activity).run { MbCapture().parseResult(resultCode, resultIntent) }

    /** The CancelReason the screen ended with, or null. */
    fun reason() = shadowOf(activity).resultIntent?.getSerializableExtra(MbCapture.EXTRA_CANCEL_REASON)
}

/** A capture filter; the screen gets a parcelled copy, so what it does and hears is kept here. */
@Parcelize
object Filter : CaptureFilter {
    @Volatile var judge: () -> CaptureFilterResult = { CaptureFilterResult.Passed }
    val heard = mutableListOf<String>()
    /**
     * If judge throws, nothing is recorded for that frame.
     */
    override fun shouldAcceptFrame(image: Bitmap, side: CaptureFilter.CaptureSide) = judge().also { heard += "$side" }
    override fun onDocumentCaptured() { heard += "captured" }
    override fun cleanup() { heard += "cleanup" }
}
