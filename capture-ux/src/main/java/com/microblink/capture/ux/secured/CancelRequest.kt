/*
 * Values of CaptureUiState.cancelRequestState. CaptureViewModel keeps the first reason other than
 * CANCEL_NOT_REQUESTED and ignores later ones.
 */
package com.microblink.capture.ux.secured

/**
 * Whether, and why, the capture screen is asked to end without a document.
 */
enum class CancelRequest {
    CANCEL_NOT_REQUESTED,
    CANCEL_REQUESTED_PERMISSION_NOT_GRANTED,
    CANCEL_REQUESTED_LICENCE_CHECK,
    CANCEL_REQUESTED_ENGINE_CRASH,

    /** The user closed the screen: the exit button or the error dialog's button. */
    CANCEL_REQUESTED_BY_USER
}
