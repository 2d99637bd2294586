/*
 * OnboardingOverlay reports a closed introduction dialog with HIDE_INTRODUCTION_DIALOG through
 * onEvent.
 */
package com.microblink.capture.ux.secured

/**
 * Events of the onboarding overlay and the introduction dialog.
 */
internal enum class OverlayEvent {
    HIDE_ONBOARDING,
    HIDE_INTRODUCTION_DIALOG
}
