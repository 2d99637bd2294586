/*
 * Acknowledgements the overlay sends back once it has performed or observed something.
 */
package com.microblink.capture.ux.secured

/**
 * What the overlay reports back to the view model.
 */
internal enum class ViewModelAction {
    HAPTIC_PERFORMED,
    CARD_ANIMATION_ENDED,
    TOOLTIP_HIDDEN,
    TORCH_UNAVAILABLE,
    PERMISSION_DENIED
}
