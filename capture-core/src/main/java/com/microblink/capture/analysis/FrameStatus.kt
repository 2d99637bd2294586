package com.microblink.capture.analysis

/**
 * What the engine saw in a frame. The native side builds it by ordinal, so the order is fixed.
 */
enum class FrameStatus {
    /**
     * No document was found in the frame.
     */
    DocumentNotFound,

    /**
     * The frame is too dark to analyse.
     */
    TooDark,

    /**
     * The frame is too bright to analyse.
     */
    TooBright,

    /**
     * The document is too far from the camera.
     */
    DocumentTooFar,

    /**
     * The document is too close to the camera.
     */
    DocumentTooClose,

    /**
     * The document is partly out of the frame.
     */
    DocumentPartiallyVisible,

    /**
     * The document is well framed.
     */
    DocumentOk
}
