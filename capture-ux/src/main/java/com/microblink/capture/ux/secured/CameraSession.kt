/*
 * The overlay's frame analyzer calls this for each camera frame. It builds a FrameInfo holding one
 * outcome (a filter rejection, an analysis result or an error) and passes it to FrameInfoHandler,
 * which forwards it to the view model.
 */
package com.microblink.capture.ux.secured

import androidx.camera.core.ImageProxy
import com.microblink.capture.analysis.AnalysisType
import com.microblink.capture.analysis.CaptureFilter
import com.microblink.capture.analysis.CaptureFilterResult
import com.microblink.capture.image.ImageRotation
import com.microblink.capture.image.InputImage

/**
 * Turns each camera frame into an analysis: the capture filter first (a rejected frame is not
 * analysed), then the view model's analyzer. What the frame gave goes on to the view model
 * through FrameInfoHandler. Runs on the camera executor thread; the frame is always closed.
 */
internal class CameraSession(private val viewModel: CaptureViewModel) {

    /**
     * Read on the camera thread for every frame. When it is null there is no filter, so every
     * frame is analysed.
     */
    @Volatile
    var captureFilter: CaptureFilter? = null

    private val frameInfoHandler = FrameInfoHandler(viewModel)

    /**
     * Synchronized, so frames are analysed one at a time. Frames that arrive while isCapturing is
     * false are closed without analysis.
     */
    @Synchronized
    fun analyze(image: ImageProxy) {
        try {
            if (viewModel.isCapturing()) frameInfoHandler(analyzeFrame(image))
        } finally {
            image.close()
        }
    }

    /**
     * The bitmap is made once and shared by the filter and the analysis. OutOfMemoryError is
     * caught on its own because it is an Error, not an Exception; any other Error propagates,
     * though the frame is still closed.
     */
    private fun analyzeFrame(image: ImageProxy): FrameInfo = try {
        val bitmap = image.toBitmap()
        val filterResult = captureFilter?.shouldAcceptFrame(bitmap, viewModel.captureSide)
        if (filterResult is CaptureFilterResult.FilteredOut) {
            FrameInfo(filteredOut = filterResult)
        } else {
            val input = InputImage.createFromBitmap(
                bitmap,
                ImageRotation.fromDegreesInt(image.imageInfo.rotationDegrees),
                image.cropRect
            )
            try {
                FrameInfo(result = viewModel.analyzer.analyze(input, AnalysisType.IMAGE_STREAM))
            } finally {
                // The InputImage is disposed even when analyze throws.
                input.dispose()
            }
        }
    } catch (e: Exception) {
        FrameInfo(error = e)
    } catch (e: OutOfMemoryError) {
        FrameInfo(error = e)
    }
}
