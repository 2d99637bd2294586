/*
 * Requested vibration for the overlay; the tests see it go back to VIBRATION_OFF once it has been
 * performed.
 */
package com.microblink.capture.ux.secured

/**
 * Haptic feedback to give; the collector vibrates and answers with ViewModelAction.HAPTIC_PERFORMED.
 */
enum class HapticFeedbackState {
    VIBRATION_OFF,
    VIBRATION_SHORT_FEEDBACK,
    VIBRATION_LONG_FEEDBACK
}
