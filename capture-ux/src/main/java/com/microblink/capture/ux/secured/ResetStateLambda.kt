/*
 * Copies a capture state, setting only its card animation to HIDDEN.
 */
package com.microblink.capture.ux.secured

internal object ResetStateLambda: (CaptureUiState) -> CaptureUiState {

	override fun invoke(state: CaptureUiState): CaptureUiState {
		return state.copy(
			cardAnimationState = CaptureMode.HIDDEN
		)
	}

}
