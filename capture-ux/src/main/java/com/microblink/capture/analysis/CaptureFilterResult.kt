package com.microblink.capture.analysis

import androidx.annotation.StringRes

/**
 * A null uiMessage in FilteredOut means no rejection reason is supplied.
 */
interface CaptureFilterResult {

    /**
     * Frame evaluation was successful.
     */
    object Passed: CaptureFilterResult

    /**
     * Frame evaluation returned negative result
     * @param uiMessage optionally provide a UI message to be shown on the Capture UI to tell user why frame is being rejected
     * @see CaptureFilter.shouldAcceptFrame
     */
    data class FilteredOut(@StringRes val uiMessage: Int?): CaptureFilterResult
}
