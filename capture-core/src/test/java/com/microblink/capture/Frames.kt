/*
 * Draws ARGB frames and wraps the direct API for the tests. analyze runs one image and returns
 * whichever callback fired. captureUntil feeds stream frames until a given capture state appears.
 * startBehindTheCheck unlocks EngineStub, then resets the settings and the capture.
 */
package com.microblink.capture

import android.graphics.Bitmap
import android.graphics.Rect
import com.microblink.capture.image.ImageRotation
import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.directapi.AnalysisError
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.directapi.FrameAnalysisResultListener
import com.microblink.capture.image.InputImage
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.stub.EngineStub
import org.robolectric.RuntimeEnvironment

/**
 * Made-up camera frames: a uniform background with an optional bright card.
 */
object Frames {

    /**
     * A [width] x [height] frame of grey [background] with a white card covering the fractions
     * [left]..[right] and [top]..[bottom] of the frame.
     */
    fun bitmap(
        width: Int = 640, height: Int = 480, background: Int = 60,
        left: Float = 0.2f, top: Float = 0.25f, right: Float = 0.8f, bottom: Float = 0.75f
    ): Bitmap {
        // Copies background into the red, green and blue bytes with full alpha, so 60 gives
        // 0xFF3C3C3C. background must lie in 0..255 to stay inside each byte.
        val grey = 0xFF000000.toInt() or (background * 0x010101)
        // Pixels run row by row: in a 640-wide frame, i = 1000 is x = 360, y = 1.
        val pixels = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            // Bounds are half-open fractions of the size: left 0.2 of 640 starts the card at
            // column 128, and right 0.8 ends it before 512. -1 sets every byte, which gives opaque
            // white.
            if (x >= left * width && x < right * width && y >= top * height && y < bottom * height) -1 else grey
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    fun card(): Bitmap = bitmap()

    /**
     * right = 0 leaves the card empty, so the whole frame has the background level.
     */
    fun uniform(level: Int): Bitmap = bitmap(background = level, right = 0f)

    /**
     * The crop defaults to the full bitmap.
     */
    fun image(bitmap: Bitmap, rotation: ImageRotation = ImageRotation.ROTATION_0, crop: Rect? = null): InputImage =
        InputImage.createFromBitmap(bitmap, rotation, crop ?: Rect(0, 0, bitmap.width, bitmap.height))
}

/**
 * Runs [image] through AnalyzerRunner, disposes it and gives what the listener got: the
 * FrameAnalysisResult, or the AnalysisError.
 */
fun analyze(image: InputImage, stream: Boolean = false): Any {
    // outcome stays null only if neither callback ran; the !! at the end then throws. This relies
    // on the runner calling back before it returns.
    var outcome: Any? = null
    val listener = object : FrameAnalysisResultListener {
        override fun onAnalysisDone(result: FrameAnalysisResult) {
            outcome = result
        }

        override fun onError(error: AnalysisError, exception: Exception) {
            outcome = error
        }
    }
    // stream selects analyzeStreamImage, which captureUntil uses to carry a capture across frames.
    if (stream) AnalyzerRunner.analyzeStreamImage(image, listener) else AnalyzerRunner.analyzeImage(image, listener)
    // The image is disposed here, so callers must pass a new image on every call.
    image.dispose()
    return outcome!!
}

/**
 * Analyses card frames until the capture state is [state]; fails after 20 frames.
 */
fun captureUntil(state: CaptureState, frame: () -> InputImage = { Frames.image(Frames.card()) }) {
    // Each attempt builds a new image from frame, because analyze disposes the previous one.
    repeat(20) {
        if ((analyze(frame(), stream = true) as FrameAnalysisResult).captureState == state) return
    }
    throw AssertionError("no $state after 20 frames")
}

/**
 * Puts the engine stand-in in the licensed state through its test hook and starts a new capture
 * with default settings.
 */
fun startBehindTheCheck() {
    EngineStub.unlock(RuntimeEnvironment.getApplication())
    // Default settings are set first and then the capture is reset, so the new capture starts
    // under those settings.
    AnalyzerRunner.settings = AnalyzerSettings()
    AnalyzerRunner.reset()
}
