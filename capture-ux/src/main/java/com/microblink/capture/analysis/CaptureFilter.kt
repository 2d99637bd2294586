package com.microblink.capture.analysis

import android.graphics.Bitmap
import android.os.Parcelable

/**
 * Parcelable because it travels inside the capture settings read from the launching intent, so
 * state that isn't parcelled is lost.
 */
interface CaptureFilter: Parcelable {

    /**
     * Enum used to denote which document side we're currently capturing
     */
    enum class CaptureSide {
        /**
         * First side (if the document is single-sided, first is also the last).
         */
        FIRST,

        /**
         * Second side.
         */
        SECOND
    }

    /**
     * Evaluates the given camera frame and returns [CaptureFilterResult.Passed] if the frame
     * should be used for document capture or [CaptureFilterResult.FilteredOut] if the frame
     * should be discarded (for example, the frame is too blurry or shot from a completely
     * wrong angle).
     */
    fun shouldAcceptFrame(image: Bitmap, side: CaptureSide) : CaptureFilterResult

    /**
     * Called after a document side has been captured. The implementation of this method allows
     * the development of stateful capture filters, i.e. filters for which the [shouldAcceptFrame]
     * method depends upon other frames recently captured by it.
     */
    fun onDocumentCaptured()

    /**
     * Called when the capture session ends. The implementation of this method allows for
     * explicit memory cleanup (e.g. releasing of pre-allocated memory).
     */
    fun cleanup()
}
