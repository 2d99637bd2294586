/*
 * Opens onboarding from a click: each call reads the controller's current view model and
 * dispatches PRIMARY to it.
 */
package com.microblink.capture.ux.secured

internal class OnboardingOpenAction(
    private val viewModelHolder: CaptureOverlayController
) : () -> Unit {
    /**
     * Forwards a PRIMARY event to the controller's view model as a no-argument callback.
     */
    override fun invoke() {
        viewModelHolder.viewModel.dispatch(ViewModelEvent.PRIMARY)
    }
}
