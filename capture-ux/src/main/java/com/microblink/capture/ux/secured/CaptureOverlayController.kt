/*
 * Owns the capture overlay for CameraFragment. When the fragment attaches, it takes the activity's
 * CaptureViewModel and collects its uiState into CaptureStateCollector. inflateOverlay then builds
 * the views and helper managers from styleResources and strings, which must already be set, and
 * wires buttons and touches to view model dispatches. Camera frames go through frameAnalyzer to
 * the view model's CameraSession, and onCameraBound keeps the torch in step with the torch state.
 */
package com.microblink.capture.ux.secured

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.microblink.capture.camera.CameraFragment
import com.microblink.capture.overlay.resources.CaptureOverlayResources
import com.microblink.capture.overlay.resources.CaptureOverlayStrings
import com.microblink.capture.overlay.tooltip.TouchInterceptRelativeLayout
import com.microblink.capture.ux.R
import kotlinx.coroutines.launch

/**
 * The capture screen's overlay: it inflates the overlay views, hands camera frames to the view
 * model and draws the view model's state through CaptureStateCollector.
 */
internal class CaptureOverlayController : ScanningOverlay {

    /**
     * Set in onCameraFragmentAttached; any use before then throws.
     */
    lateinit var viewModel: CaptureViewModel
    /**
     * Defaults apply unless CaptureStyler replaces them before inflateOverlay.
     */
    var strings = CaptureOverlayStrings()
    lateinit var styleResources: CaptureOverlayResources
    var alertDialog: AlertDialog? = null
    /**
     * Posts to the main thread; SnackbarManager receives it.
     */
    val handler = Handler(Looper.getMainLooper())
    var vibrator: Vibrator? = null

    lateinit var cameraOverlayBinding: CameraOverlayBinding
    lateinit var statusTextManager: StatusTextManager
    lateinit var reticleViewManager: ReticleViewManager
    lateinit var snackbarManager: SnackbarManager
    lateinit var tooltipManager: TooltipManager
    lateinit var onboardingOverlay: OnboardingOverlay
    /**
     * Two separate animators, so the front and back card animations keep their own state.
     */
    val frontCardAnimation: CardAnimation = CardRotationAnimator()
    val backCardAnimation: CardAnimation = CardRotationAnimator()

    private lateinit var activity: AppCompatActivity
    /**
     * Null until onCameraBound, so torch clicks before then change only the state and never the
     * hardware.
     */
    private var camera: Camera? = null
    /**
     * Looks up viewModel on every frame, so it can be created before the view model is set. No
     * frame may arrive before onCameraFragmentAttached.
     */
    private val frameAnalyzer = ImageAnalysis.Analyzer { viewModel.cameraSession.analyze(it) }

    /**
     * Takes the activity's view model (the same instance the activity made) and draws its state
     * on the main thread while the activity is started.
     */
    fun onCameraFragmentAttached(fragment: CameraFragment, context: Context) {
        val activity = fragment.requireActivity() as AppCompatActivity
        this.activity = activity
        // ViewModelLazy returns the instance already held in the activity's store if there is one;
        // otherwise it creates one through ViewModelFactory.
        viewModel = ViewModelLazy(
            CaptureViewModel::class,
            ViewModelStoreProvider(activity),
            ViewModelFactory(activity),
            ViewModelExtrasProvider(activity)
        ).value
        // Null when the service is not a Vibrator.
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        val collector = CaptureStateCollector(activity, this)
        // repeatOnLifecycle stops collecting below STARTED and starts again on return. StateFlow
        // delivers its latest value first, so the screen redraws whatever changed while it was
        // stopped.
        activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(collector)
            }
        }
    }

    fun inflateOverlay(inflater: LayoutInflater): View? {
        val root = inflater.inflate(R.layout.mb_capture_overlay, null, false) as TouchInterceptRelativeLayout
        val binding = CameraOverlayBinding(root)
        cameraOverlayBinding = binding
        // Reading lateinit styleResources here throws unless CaptureStyler has set it.
        val res = styleResources

        binding.statusText.background = res.instructionsBackgroundDrawable
        statusTextManager = StatusTextManager(binding.statusText, InstructionsTextStyler(this))
        binding.reticleSensing.setColor(res.reticleColor)
        binding.reticleProgress.setColor(res.reticleColor)
        reticleViewManager = ReticleViewManager(
            binding.reticleIcon, binding.reticleSensing, binding.reticleProgress,
            res.defaultReticleDrawable, res.successReticleDrawable, res.errorReticleDrawable
        )

        binding.flashlightWarning.setText(strings.flashlightWarning)
        binding.flashlightWarning.background = res.flashlightWarningBackgroundDrawable
        TextViewCompat.setTextAppearance(binding.flashlightWarning, res.flashlightWarningTextAppearance)
        snackbarManager = SnackbarManager(binding.flashlightWarning, handler)

        binding.helpTooltip.setText(strings.helpTooltip)
        binding.helpTooltip.setBackgroundColor(res.helpTooltipColor)
        TextViewCompat.setTextAppearance(binding.helpTooltip, res.helpTooltipTextAppearance)
        tooltipManager = TooltipManager(binding.helpTooltip)
        // Any touch on the overlay hides a visible tooltip and tells the view model, so
        // onboardingTooltipDisplayed becomes false.
        root.onTouch = {
            if (tooltipManager.tooltipView.visibility == View.VISIBLE) {
                tooltipManager.hide()
                viewModel.dispatch(ViewModelAction.TOOLTIP_HIDDEN)
            }
        }

        binding.topButtonBar.exitButton.setImageDrawable(res.exitDrawable)
        binding.topButtonBar.exitButton.setOnClickListener { viewModel.dispatch(ViewModelEvent.EXIT) }
        binding.topButtonBar.torchButton.setOnClickListener {
            viewModel.dispatch(ViewModelEvent.TORCH)
            // dispatch updates the state synchronously, so the value read here is already toggled:
            // OFF becomes ON and enableTorch(true) runs. With TORCH_STATE_DISABLED the state stays
            // and false is sent. With no bound camera nothing is sent.
            camera?.cameraControl?.enableTorch(viewModel.uiState.value.torchState == TorchState.TORCH_STATE_ON)
        }
        val openOnboarding = OnboardingOpenAction(this)
        binding.onboardingButton.setImageDrawable(res.helpButtonDrawable)
        binding.onboardingButton.setOnClickListener {
            tooltipManager.hide()
            openOnboarding()
        }

        onboardingOverlay = OnboardingOverlay(this, OnboardingViewBinding(binding.onboarding))
        return root
    }

    /**
     * Reads the view model's current settings, so it needs the view model set. Before postEvent
     * stores the settings, it gets the CaptureSettings defaults.
     */
    fun createResolutionRequest(): ResolutionRequest =
        ResolutionRequest(CaptureResolution.from(viewModel.settings.cameraSettings.resolution), frameAnalyzer)

    /**
     * A camera without a flash unit disables the torch button; otherwise the torch follows the
     * torch state.
     */
    fun onCameraBound(camera: Camera, info: CameraResolutionInfo) {
        this.camera = camera
        Log.d(TAG, "Camera bound: $info")
        // Without a flash unit, TORCH_UNAVAILABLE sets TORCH_STATE_DISABLED, which the TORCH
        // toggle never leaves.
        if (camera.cameraInfo.hasFlashUnit()) {
            camera.cameraControl.enableTorch(viewModel.uiState.value.torchState == TorchState.TORCH_STATE_ON)
        } else {
            viewModel.dispatch(ViewModelAction.TORCH_UNAVAILABLE)
        }
    }

    /**
     * The configuration changed without recreating the activity: the status text takes its
     * style again, as its appearance may differ for the new configuration.
     */
    fun handleConfigChange(newConfig: Configuration, context: Context) {
        Log.d(TAG, "Configuration changed: orientation ${newConfig.orientation} in $context")
        // Needs inflateOverlay to have run, since it reads the lateinit binding.
        InstructionsTextStyler(this).applyStyle(cameraOverlayBinding.statusText)
    }

    /**
     * Shows a dialog that can't be cancelled; its button runs [action].
     */
    fun createConfirmDialog(action: () -> Unit, buttonTextRes: Int, messageRes: Int, titleRes: Int?): AlertDialog {
        // Built on the activity stored when the fragment attached.
        val builder = AlertDialog.Builder(activity)
            .setMessage(messageRes)
            .setCancelable(false)
            .setPositiveButton(buttonTextRes) { _, _ -> action() }
        titleRes?.let { builder.setTitle(it) }
        // Styling comes after show(), because the title, message and button views exist only once
        // the dialog is shown. Before that the lookups return null and nothing would be styled.
        return builder.create().apply {
            window?.setBackgroundDrawable(ColorDrawable(styleResources.alertDialogBackgroundColor))
            show()
            findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.let {
                TextViewCompat.setTextAppearance(it, styleResources.alertDialogTitleTextAppearance)
            }
            findViewById<TextView>(android.R.id.message)?.let {
                TextViewCompat.setTextAppearance(it, styleResources.alertDialogMessageTextAppearance)
            }
            getButton(AlertDialog.BUTTON_POSITIVE)?.let {
                TextViewCompat.setTextAppearance(it, styleResources.alertDialogButtonTextAppearance)
            }
        }
    }

    companion object {
        private const val TAG = "CaptureOverlay"
    }
}
