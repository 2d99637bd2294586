/*
 * Sets a licence, draws one 640x480 frame with a card in columns 128 to 511 and rows 120 to 359,
 * and runs it once through AnalyzerRunner.analyzeImage. It prints whichever listener callback
 * fires and then disposes the image. Because a refused licence is only printed, the analysis still
 * runs and reports its failure through onError.
 */
package com.microblink.capture.example

import android.graphics.Bitmap
import android.graphics.Rect
import com.microblink.capture.CaptureSDK
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.directapi.AnalysisError
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.directapi.FrameAnalysisResultListener
import com.microblink.capture.image.ImageRotation
import com.microblink.capture.image.InputImage
import com.microblink.capture.licence.exception.InvalidLicenceKeyException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A short run of the direct API as an app makes it, with Robolectric as the Android host:
 * `mvn -q -pl capture-core test -Dtest=DirectApiExample`.
 */
@RunWith(RobolectricTestRunner::class)
class DirectApiExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // A refused key is caught so the run goes on to the analysis, which then fails with
        // INVALID_LICENSE_KEY, as CaptureSDKTest shows.
        try {
            CaptureSDK.setLicenseKey("my-licence-key", context)
        } catch (e: InvalidLicenceKeyException) {
            println("Licence refused: ${e.message}")
        }

        // a white card on a grey background
        val pixels = IntArray(640 * 480) { i ->
            if (i % 640 in 128 until 512 && i / 640 in 120 until 360) -1 else 0xFF3C3C3C.toInt()
        }
        val bitmap = Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888)
        // The crop covers the whole bitmap, so the engine sees every pixel.
        val image = InputImage.createFromBitmap(bitmap, ImageRotation.ROTATION_0, Rect(0, 0, 640, 480))

        AnalyzerRunner.analyzeImage(image, object : FrameAnalysisResultListener {
            override fun onAnalysisDone(result: FrameAnalysisResult) {
                println("Analysis done: $result")
            }

            override fun onError(error: AnalysisError, exception: Exception) {
                println("Analysis failed: $error (${exception.message})")
            }
        })
        // The listener has already been called by this point, since the tests' analyze helper
        // reads its outcome right after the call. Dispose only once: a second dispose throws
        // IllegalStateException.
        image.dispose()
    }
}
