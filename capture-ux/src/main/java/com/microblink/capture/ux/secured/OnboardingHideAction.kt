/*
 * Callable that, only when onboarding info is enabled, hides onboarding and cancels the view
 * model's pending delayed task.
 */
package com.microblink.capture.ux.secured

internal class OnboardingHideAction(
    val owner: CaptureOverlayController
) : () -> Unit {
    override fun invoke() {
        val viewModel = owner.viewModel
        if (viewModel.settings.uxSettings.showOnboardingInfo) {
            viewModel.onEvent(OverlayEvent.HIDE_ONBOARDING)
            viewModel.handler.removeCallbacks(viewModel.delayedTask)
        }
    }
}
