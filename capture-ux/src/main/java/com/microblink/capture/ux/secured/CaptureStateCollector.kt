/*
 * Turns each CaptureUiState received from a flow into changes on the capture activity and the
 * views held by the overlay controller. A state with a cancel request ends the activity with a
 * cancelled result carrying a reason extra, and nothing else from that state is rendered.
 * Otherwise the state is applied in a fixed order: error dialog, status text, reticle, card
 * animation, delayed final result, torch button, onboarding elements, and haptic feedback. After a
 * vibration it dispatches HAPTIC_PERFORMED to the overlay's view model. A successful result
 * travels through CaptureResultHolder rather than the result intent.
 */
package com.microblink.capture.ux.secured

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.microblink.capture.result.AnalyzerResult
import com.microblink.capture.result.contract.CaptureResultHolder
import com.microblink.capture.result.contract.MbCapture
import com.microblink.capture.ux.R

import kotlinx.coroutines.flow.FlowCollector

internal class CaptureStateCollector(
	private val activity: AppCompatActivity,
	private val overlay: CaptureOverlayController,
) : FlowCollector<CaptureUiState> {

	/**
	 * Every emitted value is rendered in full, with no diff against the previous state, so the
	 * guards below (dialog null check, drawable identity, tooltip visibility) keep repeated states
	 * from redoing work.
	 */
	override suspend fun emit(value: CaptureUiState) {
		renderState(value)
	}

	private fun renderState(state: CaptureUiState) {
		if (state.cancelRequestState != CancelRequest.CANCEL_NOT_REQUESTED) {
			val resultIntent = Intent().apply {
				// Permission refusal is reported as USER_REQUESTED and an engine crash as
				// ERROR_ANALYZER_SETTINGS_UNSUITABLE; any other cancel value falls to
				// UNKNOWN_ERROR.
				val reason = when (state.cancelRequestState) {
					CancelRequest.CANCEL_REQUESTED_PERMISSION_NOT_GRANTED -> MbCapture.CancelReason.USER_REQUESTED
					CancelRequest.CANCEL_REQUESTED_LICENCE_CHECK -> MbCapture.CancelReason.ERROR_LICENCE_CHECK
					CancelRequest.CANCEL_REQUESTED_ENGINE_CRASH -> MbCapture.CancelReason.ERROR_ANALYZER_SETTINGS_UNSUITABLE
					else -> MbCapture.CancelReason.UNKNOWN_ERROR
				}
				putExtra(MbCapture.EXTRA_CANCEL_REASON, reason)
			}
			// The result is set before finish() so the caller receives the cancel reason.
			activity.setResult(Activity.RESULT_CANCELED, resultIntent)
			activity.finish()
		} else {
			val mbCaptureStrings = overlay.strings
			// unrecoverable error dialog, shown only once
			state.unrecoverableError?.let { unrecoverableError ->
				if (overlay.alertDialog == null) {
					// HTTP, API-level and OOM errors share the scanning-unavailable text, while
					// UNAUTHORIZED shows the check-internet text.
					val errorMessage = when (unrecoverableError) {
						UnrecoverableError.ERROR_HTTP,
						UnrecoverableError.ERROR_API_LEVEL_TOO_LOW,
						UnrecoverableError.ERROR_OOM -> mbCaptureStrings.alertStrings.errorDialogMessageScanningUnavailable
						UnrecoverableError.ERROR_NETWORK -> mbCaptureStrings.alertStrings.errorDialogMessageNetworkCommunicationError
						UnrecoverableError.ERROR_UNAUTHORIZED -> mbCaptureStrings.alertStrings.errorDialogMessageCheckInternet
					}
					overlay.alertDialog = overlay.createConfirmDialog(
						UnrecoverableErrorDialogAction(overlay, unrecoverableError),
						mbCaptureStrings.alertStrings.errorDialogButtonText,
						errorMessage,
						null
					)
				}
			}

			// bind reticle status
			val statusMessage =
				when (state.statusMessage) {
					StatusMessage.STATUS_MESSAGE_FRONT_SIDE -> mbCaptureStrings.instructionsStrings.scanFrontSide
					StatusMessage.STATUS_MESSAGE_BACK_SIDE -> mbCaptureStrings.instructionsStrings.scanBackSide
					StatusMessage.STATUS_MESSAGE_WRONG_DOCUMENT -> mbCaptureStrings.instructionsStrings.flipDocument
					StatusMessage.STATUS_MESSAGE_DOCUMENT_UPSIDE_DOWN -> mbCaptureStrings.instructionsStrings.rotateDocument
					StatusMessage.STATUS_MESSAGE_DOCUMENT_PARTIAL -> mbCaptureStrings.instructionsStrings.rotateDocumentShort
					StatusMessage.STATUS_MESSAGE_DOCUMENT_FAR_LEFT -> mbCaptureStrings.instructionsStrings.moveFarther
					StatusMessage.STATUS_MESSAGE_DOCUMENT_FAR_BOTTOM -> mbCaptureStrings.instructionsStrings.moveCloser
					StatusMessage.STATUS_MESSAGE_DOCUMENT_PARTIAL_ALL -> mbCaptureStrings.instructionsStrings.keepDocumentVisible
					StatusMessage.STATUS_MESSAGE_DOCUMENT_TILTED -> mbCaptureStrings.instructionsStrings.alignDocument
					StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_CLOSE -> mbCaptureStrings.instructionsStrings.moveFarther
					StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_DARK -> mbCaptureStrings.instructionsStrings.increaseLightingIntensity
					StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_BRIGHT -> mbCaptureStrings.instructionsStrings.decreaseLightingIntensity
					StatusMessage.STATUS_MESSAGE_PROCESSING_BLURRY -> mbCaptureStrings.instructionsStrings.eliminateBlur
					StatusMessage.STATUS_MESSAGE_PROCESSING_GLARE -> mbCaptureStrings.instructionsStrings.eliminateGlare
					// Each branch yields a string resource id, which is resolved with getString
					// below.
					StatusMessage.STATUS_MESSAGE_EMPTY -> R.string.mb_capture_reticle_status_empty
					StatusMessage.STATUS_MESSAGE_PENDING -> {
						// the pending message is consumed once
						val mes = PendingCancelReason.pendingMessageRes
						PendingCancelReason.pendingMessageRes = null
						mes ?: R.string.mb_capture_reticle_status_empty
					}
				}

			overlay.statusTextManager.updateStatus(activity.getString(statusMessage))

			// bind reticle state
			val reticleViewManager = overlay.reticleViewManager
			val newState = state.reticleState
			// The running icon animation is cancelled first so that it cannot raise the alpha
			// again after it is zeroed.
			if (newState == ReticleState.HIDDEN) {
				reticleViewManager.iconView.animate().cancel()
				reticleViewManager.iconView.alpha = 0f
				reticleViewManager.sensingView.visibility = View.GONE
				reticleViewManager.sensingView.animationEnabled = false
				reticleViewManager.progressView.visibility = View.GONE
				reticleViewManager.progressView.animationEnabled = false
			} else {
				// Only SECONDARY_FEEDBACK and TERTIARY_FEEDBACK have their own icons; SENSING,
				// INDEFINITE_PROGRESS and any other visible state use the default drawable.
				val newDrawable = when (newState) {
					ReticleState.SECONDARY_FEEDBACK -> reticleViewManager.secondaryDrawable
					ReticleState.TERTIARY_FEEDBACK -> reticleViewManager.tertiaryDrawable
					else -> reticleViewManager.defaultDrawable
				}
				reticleViewManager.setIcon(newDrawable)

				// The sensing and progress views are driven by different states, so at most one of
				// them is visible and animating at a time.
				reticleViewManager.sensingView.run {
					visibility = if (newState == ReticleState.SENSING) View.VISIBLE else View.GONE
					animationEnabled = newState == ReticleState.SENSING
				}
				reticleViewManager.progressView.run {
					visibility = if (newState == ReticleState.INDEFINITE_PROGRESS) View.VISIBLE else View.GONE
					animationEnabled = newState == ReticleState.INDEFINITE_PROGRESS
				}
			}

			// card animation
			var cardAnimationInstance: CardAnimation? = null
			val newCardAnimationState = state.cardAnimationState
			// HIDDEN only hides the view and leaves the instance null, so no animation is started
			// for it.
			when (newCardAnimationState) {
				CaptureMode.FRONT_SIDE, CaptureMode.FRONT_SIDE_ALLOW_CLOSE -> cardAnimationInstance =
					overlay.frontCardAnimation
				CaptureMode.BACK_SIDE, CaptureMode.BACK_SIDE_ALLOW_CLOSE -> cardAnimationInstance =
					overlay.backCardAnimation
				CaptureMode.HIDDEN -> overlay.cameraOverlayBinding.cardAnimationView.visibility =
					View.GONE
			}

			// cardAnimationInstance should be set only if card animation is visible
			cardAnimationInstance?.start(
				overlay.cameraOverlayBinding.cardAnimationView,
				newCardAnimationState.animated,
				overlay.styleResources,
				AnimationEndCallback(overlay)
			)

			// final result, delivered after a short delay
			state.analyzerResult?.let { analyzerResult ->
				overlay.handler.postDelayed({ finishWithResult(analyzerResult, activity) }, 700L)
			}

			// torch button
			when (state.torchState) {
				TorchState.TORCH_STATE_DISABLED -> {
					overlay.cameraOverlayBinding.topButtonBar.torchButton.visibility = View.GONE
				}

				TorchState.TORCH_STATE_OFF -> {
					overlay.cameraOverlayBinding.topButtonBar.torchButton.visibility = View.VISIBLE
					val torchButton = overlay.cameraOverlayBinding.topButtonBar.torchButton
					// The identity check against the current drawable means the snackbar is
					// touched only when the torch actually switches to off.
					if (torchButton.drawable !== overlay.styleResources.torchOffDrawable) {
						torchButton.setImageDrawable(overlay.styleResources.torchOffDrawable)
						overlay.snackbarManager.handler.removeCallbacks(overlay.snackbarManager.hideRunnable)
						overlay.snackbarManager.hide()
					}
				}

				TorchState.TORCH_STATE_ON -> {
					overlay.cameraOverlayBinding.topButtonBar.torchButton.visibility = View.VISIBLE
					val torchButton = overlay.cameraOverlayBinding.topButtonBar.torchButton
					// On a switch to on, any earlier hide is removed first so it cannot cut short
					// the snackbar shown now, which hides itself after 5000 ms.
					if (torchButton.drawable !== overlay.styleResources.torchOnDrawable) {
						overlay.snackbarManager.handler.removeCallbacks(overlay.snackbarManager.hideRunnable)
						overlay.snackbarManager.show()
						overlay.snackbarManager.handler.postDelayed(
							overlay.snackbarManager.hideRunnable,
							5000L
						)
						torchButton.setImageDrawable(overlay.styleResources.torchOnDrawable)
					}
				}
			}

			// The introduction dialog is requested on every state where this flag is true.
			if (state.introductionDialogDisplayed) {
				overlay.onboardingOverlay.showDialog(activity)
			}

			if (state.onboardingButtonDisplayed) {
				overlay.cameraOverlayBinding.onboardingButton.visibility = View.VISIBLE
			} else {
				overlay.cameraOverlayBinding.onboardingButton.visibility = View.GONE
			}

			if (state.onboardingDisplayed) {
				overlay.onboardingOverlay.show()
			} else {
				overlay.onboardingOverlay.hide()
			}

			// The visibility check keeps repeated states from showing the tooltip again while it
			// is on screen.
			if (state.onboardingTooltipDisplayed && (overlay.tooltipManager.tooltipView.visibility != View.VISIBLE)) {
				overlay.tooltipManager.show()
			}

			val hapticFeedbackState = state.hapticFeedbackState
			if (hapticFeedbackState != HapticFeedbackState.VIBRATION_OFF) {
				// Short feedback vibrates for 100 ms at amplitude 50 and long feedback for 300 ms
				// at amplitude 100; any other value yields 0 ms and 0.
				val (millis, amplitude) = when (hapticFeedbackState) {
					HapticFeedbackState.VIBRATION_SHORT_FEEDBACK -> Pair(100L, 50)
					HapticFeedbackState.VIBRATION_LONG_FEEDBACK -> Pair(300L, 100)
					else -> Pair(0L, 0)
				}
				// VibrationEffect exists only from API 26, and the older duration-only call
				// ignores the amplitude.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					overlay.vibrator?.vibrate(VibrationEffect.createOneShot(millis, amplitude))
				} else {
					overlay.vibrator?.vibrate(millis)
				}
				// The vibration is reported back to the view model once it has been requested.
				overlay.viewModel.dispatch(ViewModelAction.HAPTIC_PERFORMED)
			}
		}
	}

	companion object {
		/**
		 * The result is stored in a shared holder and the activity finishes with RESULT_OK and no
		 * intent data, so the caller reads the result from CaptureResultHolder.
		 */
		fun finishWithResult(analyzerResult: AnalyzerResult, activity: AppCompatActivity) {
			CaptureResultHolder.analyzerResult = analyzerResult
			activity.setResult(Activity.RESULT_OK)
			activity.finish()
		}
	}
}
