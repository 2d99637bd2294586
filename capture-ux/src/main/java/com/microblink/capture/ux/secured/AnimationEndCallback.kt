/*
 * Lets the card animator report its end to the overlay's view model as a CARD_ANIMATION_ENDED
 * action.
 */
package com.microblink.capture.ux.secured

/**
 * Tells the view model that the card animation has ended, so it hides the card.
 */
internal class AnimationEndCallback(
    private val overlay: CaptureOverlayController
) : () -> Unit {
    override fun invoke() {
        overlay.viewModel.dispatch(ViewModelAction.CARD_ANIMATION_ENDED)
    }
}
