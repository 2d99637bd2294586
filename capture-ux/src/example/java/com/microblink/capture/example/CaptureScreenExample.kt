/*
 * Runs the capture screen end to end in a JVM test. A host activity launches MbCapture, and the
 * CaptureActivity is built from the intent the host sent. Generated frames go straight into the
 * overlay's analyzer while the main looper advances, so the view model's state reaches the screen.
 * When the screen finishes, its result code and intent go back to the host, whose registered
 * callback stores the CaptureResult. The capture runs twice: before EngineStub.unlock and after
 * it, and EngineStub.lock ends the unlocked run.
 */
package com.microblink.capture.example

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import androidx.activity.ComponentActivity
import com.microblink.capture.CaptureActivity
import com.microblink.capture.CaptureSDK
import com.microblink.capture.result.CaptureResult
import com.microblink.capture.result.contract.MbCapture
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.stub.BitmapImageProxy
import com.microblink.capture.stub.EngineStub
import com.microblink.capture.ux.secured.CaptureOverlayController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The capture screen as a host app starts it, with Robolectric as the Android host and frames
 * from the camera stand-in: `mvn -q -pl capture-core,capture-ux test -Dtest=CaptureScreenExample
 * -Dsurefire.failIfNoSpecifiedTests=false`. It runs once without a licence, then once behind the
 * licence check through the engine stand-in's test hook.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureScreenExample {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // Granted before any screen starts, so the capture screen's hasCameraPermission check
        // reports true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A refused key only prints its message; the first capture still runs.
        runCatching { CaptureSDK.setLicenseKey("my-licence-key", app) }
            .onFailure { println("Licence refused: ${it.message}") }
        println("Without a licence: ${capture()}")

        // The unlock holds only for the second capture; lock() below undoes it.
        EngineStub.unlock(app)
        val result = capture()
        println("Behind the licence check: $result")
        result?.analyzerResult?.firstSideImage?.let { println("First side image: ${it.width}x${it.height}") }
        EngineStub.lock()
    }

    /**
     * Launches MbCapture from a host activity, shows the screen a white card on a grey background
     * until it ends, and gives what the host's callback got.
     */
    private fun capture(): CaptureResult? {
        // Each call uses a new host, so each capture registers its own launcher and gets its own
        // result.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var received: CaptureResult? = null
        val launcher = host.activityResultRegistry.register("capture", MbCapture()) { received = it }
        launcher.launch(CaptureSettings(analyzerSettings = AnalyzerSettings(captureSingleSide = true)))

        // Under Robolectric the host only records the activity it asked to start; that intent is
        // read back and used to build CaptureActivity directly.
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(CaptureActivity::class.java, started.intent).setup().get()
        // Frames go straight to the overlay's frameAnalyzer, which hands them to the view model's
        // CameraSession without a bound camera.
        val camera = (screen.scanningOverlay as CaptureOverlayController).createResolutionRequest().analyzer
        // Pixel i sits at column i % 640 and row i / 640. Columns 128 to 511 and rows 120 to 359
        // get -1, which has every bit set and is opaque white in ARGB_8888. That is a 384x240
        // block centred in the frame, and all other pixels get the other colour.
        val pixels = IntArray(640 * 480) { i ->
            if (i % 640 in 128 until 512 && i / 640 in 120 until 360) -1 else 0xFF3C3C3C.toInt()
        }
        var frames = 0
        // At most 50 frames are sent, each followed by 100 ms of main-looper time, so the screen
        // gets about 5 s to finish. isFinishing is checked first, so sending stops as soon as the
        // screen ends.
        while (!screen.isFinishing && frames++ < 50) {
            camera.analyze(BitmapImageProxy(Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888)))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Hands the screen's result code and intent to the host's registry, which runs the
        // callback that sets received; without this, received stays null.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return received
    }
}
