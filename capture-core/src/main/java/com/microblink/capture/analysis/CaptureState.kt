package com.microblink.capture.analysis

/**
 * Declaration order fixes each ordinal, so reordering these changes ordinal and compareTo results.
 */
enum class CaptureState {
    /**
     * One side of the document has been captured.
     */
    SideCaptured,

    /**
     * Both sides of the document have
     * been captured successfully
     */
    DocumentCaptured,

    /**
     * First side of the document is currently being captured.
     */
    FirstSideCaptureInProgress,

    /**
     * Second side of the document is currently being captured.
     */
    SecondSideCaptureInProgress
}
