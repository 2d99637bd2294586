/*
 * Immutable snapshot of what the capture screen shows: reticle, card animation, status text,
 * latest analyzer result, torch, cancellation, onboarding and dialog flags, fatal error and haptic
 * feedback. In the starting state built by the no-argument constructor, the onboarding button is
 * the only element shown. The analyzer result and the error are null, and everything else is
 * hidden, off or empty.
 */
package com.microblink.capture.ux.secured

import com.microblink.capture.result.AnalyzerResult

data class CaptureUiState(
    val reticleState: ReticleState,
    val cardAnimationState: CaptureMode,
    val statusMessage: StatusMessage,
    val analyzerResult: AnalyzerResult?,
    val torchState: TorchState,
    val cancelRequestState: CancelRequest,
    val onboardingButtonDisplayed: Boolean,
    val onboardingDisplayed: Boolean,
    val introductionDialogDisplayed: Boolean,
    val onboardingTooltipDisplayed: Boolean,
    val unrecoverableError: UnrecoverableError?,
    val hapticFeedbackState: HapticFeedbackState
) {
    // initial state
    constructor() : this(
        ReticleState.HIDDEN,
        CaptureMode.HIDDEN,
        StatusMessage.STATUS_MESSAGE_EMPTY,
        null,
        TorchState.TORCH_STATE_OFF,
        CancelRequest.CANCEL_NOT_REQUESTED,
        true,
        false,
        false,
        false,
        null,
        HapticFeedbackState.VIBRATION_OFF
    )
}
