package com.microblink.capture.analysis

/**
 * Result of one analysed frame, built by the native engine.
 *
 * @param captureState where the capture of the document stands after this frame
 * @param frameStatus what the engine saw in this frame
 */
data class FrameAnalysisResult(
    val captureState: CaptureState,
    val frameStatus: FrameStatus
)
