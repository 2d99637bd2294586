/*
 * Carries one camera frame's outcome to a FrameInfoListener, as an analysis result, a filter
 * rejection or a thrown error.
 */
package com.microblink.capture.ux.secured

import com.microblink.capture.analysis.CaptureFilterResult
import com.microblink.capture.analysis.FrameAnalysisResult

/**
 * What one camera frame gave: the analyzer's result, a capture filter's rejection (the frame was
 * not analysed), or the error the analysis threw.
 */
internal class FrameInfo(
    val result: FrameAnalysisResult? = null,
    val filteredOut: CaptureFilterResult.FilteredOut? = null,
    val error: Throwable? = null
)

/**
 * Receives each frame's info on the camera executor thread.
 */
internal fun interface FrameInfoListener {
    /**
     * Runs off the main thread, so any view change must be handed over to the main thread.
     */
    fun onFrameInfo(frameInfo: FrameInfo)
}
