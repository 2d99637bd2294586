/*
 * User input events the overlay dispatches to its view model.
 */
package com.microblink.capture.ux.secured

/**
 * Clicks on the overlay's controls.
 */
internal enum class ViewModelEvent {
    /** The onboarding (help) button: opens the onboarding pages. */
    PRIMARY,
    TORCH,
    EXIT
}
