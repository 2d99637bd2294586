/*
 * Holds one capture session's state as an immutable CaptureUiState in a StateFlow. postEvent
 * starts the session with the settings. After that, frame outcomes from CameraSession arrive
 * through onFrameInfo, and user and overlay actions through dispatch and onEvent; every change is
 * made with state.update. isCapturing gates frame analysis on that state, and the handler passed
 * in times the help tooltip.
 */
package com.microblink.capture.ux.secured

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import com.microblink.capture.Analyzer
import com.microblink.capture.analysis.AnalyzerSettingsUnsuitableException
import com.microblink.capture.analysis.CaptureFilter
import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.analysis.FrameStatus
import com.microblink.capture.analysis.MemoryReserveFailureException
import com.microblink.capture.licence.exception.InvalidLicenceKeyException
import com.microblink.capture.licence.exception.LicenceLockedException
import com.microblink.capture.licence.exception.RemoteLicenceCheckException
import com.microblink.capture.settings.CaptureSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State of one capture session. Frames arrive on the camera executor thread and update [uiState]
 * (thread-safe); CaptureStateCollector draws it on the main thread.
 */
internal class CaptureViewModel(val handler: Handler) : ViewModel() {

    /**
     * Shared with CameraSession for frame analysis and used here to finish a side or detach the
     * result.
     */
    val analyzer = Analyzer()
    val cameraSession = CameraSession(this)

    /**
     * Written by postEvent and read while frames are handled. Until postEvent runs, it holds the
     * CaptureSettings defaults.
     */
    @Volatile
    var settings = CaptureSettings()

    /**
     * update may rerun its lambda if another thread changed the state meanwhile, so every lambda
     * passed to it only computes a new copy.
     */
    private val state = MutableStateFlow(CaptureUiState())
    val uiState: StateFlow<CaptureUiState> = state.asStateFlow()

    val frameInfoListener = FrameInfoListener { onFrameInfo(it) }

    /** Shows the help tooltip after UxSettings.showHelpTooltipTimeIntervalMs without a capture. */
    val delayedTask = Runnable {
        // Runs once per scheduling. If the onboarding button is hidden, or onboarding or the
        // introduction dialog is showing, the state is left as it is and nothing retries until
        // scheduleHelpTooltip runs again.
        state.update {
            if (it.onboardingButtonDisplayed && !it.onboardingDisplayed && !it.introductionDialogDisplayed) {
                it.copy(onboardingTooltipDisplayed = true)
            } else it
        }
    }

    /** The side being captured, as the capture filter is told. */
    @Volatile
    var captureSide = CaptureFilter.CaptureSide.FIRST
        /**
         * Changes only in onSideCaptured, from FIRST to SECOND; nothing here sets it back.
         */
        private set

    /**
     * Set once by postEvent; until then isCapturing is false and no frame is analysed.
     */
    @Volatile
    private var started = false

    /** When the current side began (0: at the next analysed frame). */
    @Volatile
    private var sideStartMs = 0L

    fun postEvent(event: CaptureStartEvent) {
        // Later events are ignored, so a second post cannot reset the settings or the state
        // mid-capture.
        if (started) return
        settings = event.settings
        started = true
        val ux = settings.uxSettings
        // With showIntroductionDialog, the reticle starts HIDDEN and introductionDialogDisplayed
        // keeps analysis off until HIDE_INTRODUCTION_DIALOG arrives.
        state.update {
            it.copy(
                reticleState = if (ux.showIntroductionDialog) ReticleState.HIDDEN else ReticleState.DEFAULT,
                statusMessage = StatusMessage.STATUS_MESSAGE_FRONT_SIDE,
                onboardingButtonDisplayed = ux.showOnboardingInfo,
                introductionDialogDisplayed = ux.showIntroductionDialog
            )
        }
        scheduleHelpTooltip()
    }

    /** The camera is (re)bound: the side timeout counts again from the next frame. */
    fun onViewCreated() {
        sideStartMs = 0L
    }

    /** True while frames are to be analysed. */
    fun isCapturing(): Boolean = started && state.value.let {
        // Onboarding and the introduction dialog pause analysis while they show; a result, a
        // cancel reason or an unrecoverable error also stops it.
        it.cancelRequestState == CancelRequest.CANCEL_NOT_REQUESTED && it.analyzerResult == null &&
            it.unrecoverableError == null && !it.onboardingDisplayed && !it.introductionDialogDisplayed
    }

    fun onEvent(event: OverlayEvent) {
        state.update {
            when (event) {
                OverlayEvent.HIDE_ONBOARDING -> if (!it.onboardingDisplayed) it else
                    it.copy(onboardingDisplayed = false, reticleState = ReticleState.SENSING)
                OverlayEvent.HIDE_INTRODUCTION_DIALOG -> if (!it.introductionDialogDisplayed) it else
                    it.copy(introductionDialogDisplayed = false, reticleState = ReticleState.SENSING)
            }
        }
        // Reset even when the event changed nothing, so time spent in onboarding or the dialog
        // does not count toward the side timeout.
        sideStartMs = 0L
    }

    fun dispatch(action: ViewModelAction) {
        when (action) {
            ViewModelAction.HAPTIC_PERFORMED ->
                state.update { it.copy(hapticFeedbackState = HapticFeedbackState.VIBRATION_OFF) }
            ViewModelAction.CARD_ANIMATION_ENDED -> state.update(ResetStateLambda)
            ViewModelAction.TOOLTIP_HIDDEN -> state.update { it.copy(onboardingTooltipDisplayed = false) }
            ViewModelAction.TORCH_UNAVAILABLE -> state.update { it.copy(torchState = TorchState.TORCH_STATE_DISABLED) }
            ViewModelAction.PERMISSION_DENIED -> cancel(CancelRequest.CANCEL_REQUESTED_PERMISSION_NOT_GRANTED)
        }
    }

    fun dispatch(event: ViewModelEvent) {
        when (event) {
            // Opening onboarding also stops analysis through isCapturing and hides the reticle
            // until HIDE_ONBOARDING sets it to SENSING.
            ViewModelEvent.PRIMARY -> state.update {
                it.copy(onboardingDisplayed = true, onboardingTooltipDisplayed = false, reticleState = ReticleState.HIDDEN)
            }
            ViewModelEvent.TORCH -> state.update {
                it.copy(torchState = when (it.torchState) {
                    TorchState.TORCH_STATE_OFF -> TorchState.TORCH_STATE_ON
                    TorchState.TORCH_STATE_ON -> TorchState.TORCH_STATE_OFF
                    // A disabled torch never toggles back.
                    TorchState.TORCH_STATE_DISABLED -> TorchState.TORCH_STATE_DISABLED
                })
            }
            ViewModelEvent.EXIT -> cancel(CancelRequest.CANCEL_REQUESTED_BY_USER)
        }
    }

    private fun onFrameInfo(frameInfo: FrameInfo) {
        // An error wins over anything else the frame carries.
        frameInfo.error?.let { onAnalysisError(it); return }
        // The rejected frame's message goes to PendingCancelReason; the state itself records only
        // STATUS_MESSAGE_PENDING.
        frameInfo.filteredOut?.let { rejected ->
            PendingCancelReason.pendingMessageRes = rejected.uiMessage
            state.update {
                it.copy(statusMessage = StatusMessage.STATUS_MESSAGE_PENDING, reticleState = ReticleState.TERTIARY_FEEDBACK)
            }
            return
        }
        // A frame with no result, error or rejection leaves the state unchanged.
        val result = frameInfo.result ?: return
        when (result.captureState) {
            CaptureState.SideCaptured -> onSideCaptured()
            CaptureState.DocumentCaptured -> onDocumentCaptured(sideCaptured = true)
            else -> if (sideTimedOut() && analyzer.finishSideCapture()) {
                onDocumentCaptured(sideCaptured = false)
            } else {
                state.update { it.copy(statusMessage = statusOf(result), reticleState = reticleOf(result.frameStatus)) }
            }
        }
    }

    private fun onSideCaptured() {
        captureSide = CaptureFilter.CaptureSide.SECOND
        // Starts the second side's timer at the moment of capture rather than at the next frame.
        sideStartMs = SystemClock.elapsedRealtime()
        cameraSession.captureFilter?.onDocumentCaptured()
        // Restarts the help tooltip delay for the second side.
        scheduleHelpTooltip()
        state.update {
            it.copy(
                reticleState = ReticleState.SECONDARY_FEEDBACK,
                cardAnimationState = CaptureMode.BACK_SIDE,
                statusMessage = StatusMessage.STATUS_MESSAGE_BACK_SIDE,
                hapticFeedbackState = HapticFeedbackState.VIBRATION_SHORT_FEEDBACK
            )
        }
    }

    private fun onDocumentCaptured(sideCaptured: Boolean) {
        // A document finished by timeout skips the filter's onDocumentCaptured call.
        if (sideCaptured) cameraSession.captureFilter?.onDocumentCaptured()
        // Cancels any pending tooltip, so none appears after the document is captured.
        handler.removeCallbacks(delayedTask)
        val result = analyzer.detachResult()
        state.update {
            it.copy(
                reticleState = ReticleState.SECONDARY_FEEDBACK,
                analyzerResult = result,
                hapticFeedbackState = HapticFeedbackState.VIBRATION_LONG_FEEDBACK
            )
        }
    }

    /**
     * Side timeout: when a side has been in progress for UxSettings.sideCaptureTimeoutMs, the
     * analyzer is asked to finish the side capture. The engine agrees only on the second side,
     * and the document is then taken as captured with the sides it has; otherwise the timer
     * starts again.
     */
    private fun sideTimedOut(): Boolean {
        // A null timeout means a side never times out.
        val timeout = settings.uxSettings.sideCaptureTimeoutMs ?: return false
        val now = SystemClock.elapsedRealtime()
        if (sideStartMs == 0L) {
            sideStartMs = now
            return false
        }
        if (now - sideStartMs < timeout) return false
        sideStartMs = now
        return true
    }

    private fun onAnalysisError(error: Throwable) {
        Log.e(TAG, "Frame analysis failed", error)
        when (error) {
            is InvalidLicenceKeyException -> cancel(CancelRequest.CANCEL_REQUESTED_LICENCE_CHECK)
            is AnalyzerSettingsUnsuitableException -> cancel(CancelRequest.CANCEL_REQUESTED_ENGINE_CRASH)
            else -> {
                // Any error not named here counts as ERROR_HTTP.
                val unrecoverable = when (error) {
                    is LicenceLockedException -> UnrecoverableError.ERROR_UNAUTHORIZED
                    is RemoteLicenceCheckException -> UnrecoverableError.ERROR_NETWORK
                    is MemoryReserveFailureException, is OutOfMemoryError -> UnrecoverableError.ERROR_OOM
                    else -> UnrecoverableError.ERROR_HTTP
                }
                state.update {
                    // The first unrecoverable error is kept; later ones are only logged.
                    if (it.unrecoverableError != null) it
                    else it.copy(unrecoverableError = unrecoverable, reticleState = ReticleState.HIDDEN)
                }
            }
        }
    }

    /**
     * The first reason wins. For example, PERMISSION_DENIED followed by EXIT leaves
     * CANCEL_REQUESTED_PERMISSION_NOT_GRANTED.
     */
    private fun cancel(request: CancelRequest) {
        state.update {
            if (it.cancelRequestState != CancelRequest.CANCEL_NOT_REQUESTED) it else it.copy(cancelRequestState = request)
        }
    }

    private fun scheduleHelpTooltip() {
        // Without onboarding info, no tooltip is ever scheduled.
        if (!settings.uxSettings.showOnboardingInfo) return
        // Removing first keeps at most one post pending, so each call restarts the full delay.
        handler.removeCallbacks(delayedTask)
        handler.postDelayed(delayedTask, settings.uxSettings.showHelpTooltipTimeIntervalMs)
    }

    private fun statusOf(result: FrameAnalysisResult): StatusMessage = when (result.frameStatus) {
        FrameStatus.TooDark -> StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_DARK
        FrameStatus.TooBright -> StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_BRIGHT
        FrameStatus.DocumentTooFar -> StatusMessage.STATUS_MESSAGE_DOCUMENT_FAR_BOTTOM
        FrameStatus.DocumentTooClose -> StatusMessage.STATUS_MESSAGE_DOCUMENT_TOO_CLOSE
        FrameStatus.DocumentPartiallyVisible -> StatusMessage.STATUS_MESSAGE_DOCUMENT_PARTIAL_ALL
        // Whether or not the document is found, the prompt names the side: the back side during
        // SecondSideCaptureInProgress, otherwise the front side.
        FrameStatus.DocumentNotFound, FrameStatus.DocumentOk ->
            if (result.captureState == CaptureState.SecondSideCaptureInProgress) StatusMessage.STATUS_MESSAGE_BACK_SIDE
            else StatusMessage.STATUS_MESSAGE_FRONT_SIDE
    }

    /**
     * Every other status, such as lighting, distance or a partly visible document, shows
     * TERTIARY_FEEDBACK.
     */
    private fun reticleOf(frameStatus: FrameStatus): ReticleState = when (frameStatus) {
        FrameStatus.DocumentNotFound -> ReticleState.SENSING
        FrameStatus.DocumentOk -> ReticleState.INDEFINITE_PROGRESS
        else -> ReticleState.TERTIARY_FEEDBACK
    }

    override fun onCleared() {
        // Stops a pending tooltip post from updating the state after the view model is cleared.
        handler.removeCallbacks(delayedTask)
    }

    companion object {
        private const val TAG = "CaptureViewModel"
    }
}
