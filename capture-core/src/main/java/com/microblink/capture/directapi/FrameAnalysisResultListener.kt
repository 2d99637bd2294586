package com.microblink.capture.directapi

import com.microblink.capture.analysis.FrameAnalysisResult

/**
 * Directly called on frame analysis result.
 */
interface FrameAnalysisResultListener {
    /**
     * Invoked on new analyzed frame result.
     *
     * @param result analyzed frame result
     */
    fun onAnalysisDone(result: FrameAnalysisResult)

    /**
     * Invoked when frame analysis fails.
     *
     * @param exception exception
     *
     * @param error on frame analysis error
     */
    fun onError(error: AnalysisError, exception: Exception)
}
