/*
 * Hosts a CameraX back-camera preview and image-analysis stream for a scanning overlay that the
 * host activity or parent fragment supplies. The overlay is taken in onAttach and cast to
 * CaptureOverlayController wherever it is used, so it must be one. When the view is created, the
 * fragment either starts getting the camera provider or asks for camera permission. Once the
 * provider's future completes on the main thread, binding is posted to the preview view.
 * bindCameraUseCases then sizes and binds the preview and analysis use cases as one group, wires
 * tap-to-focus and reports the bound camera to the overlay controller.
 */
package com.microblink.capture.camera

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.common.util.concurrent.ListenableFuture
import com.microblink.capture.ux.secured.CameraFragmentBinding
import com.microblink.capture.ux.secured.CameraPermissionManager
import com.microblink.capture.ux.secured.CameraRestartAction
import com.microblink.capture.ux.secured.CameraResolutionInfo
import com.microblink.capture.ux.secured.CaptureOverlayController
import com.microblink.capture.ux.secured.CaptureResolution
import com.microblink.capture.ux.secured.ScanningOverlay
import com.microblink.capture.ux.secured.ScanningOverlayBinder
import com.microblink.capture.ux.secured.ViewConfigChangeHandler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The camera is bound with the fragment itself as lifecycle owner, so CameraX follows the
 * fragment's lifecycle, not the view's.
 */
@SuppressLint("RestrictedApi")
class CameraFragment : Fragment() {

    /**
     * Replaced on each onCreateView; the other methods reach the preview view and overlay
     * container only through it.
     */
    internal lateinit var viewBinding: CameraFragmentBinding
    /**
     * A single thread, so analysis frames reach the analyzer one at a time and in order.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set in onAttach before any view exists; every later use casts it to
     * CaptureOverlayController.
     */
    internal lateinit var scanningOverlay: ScanningOverlay
    /**
     * Stays null until the provider future completes; bindCameraUseCases refuses to run while it
     * is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraPermissionManager: CameraPermissionManager

    /**
     * The context is tried first, then the parent fragment. For example, if the activity lacks the
     * interface but the parent fragment has it, the parent's overlay is used. If neither has it, a
     * ClassCastException names both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? ScanningOverlayBinder ?: (parentFragment as? ScanningOverlayBinder)
        ?: throw ClassCastException("${context.javaClass.name} ${parentFragment?.let { "or $it " } ?: ""}must implement ScanningOverlayBinder interface!")).let {
            scanningOverlay = it.scanningOverlay
        }

        (scanningOverlay as CaptureOverlayController).onCameraFragmentAttached(this, context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = CameraFragmentBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh executor is made for each view, paired with the shutdown in onDestroyView.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The restart action gets this fragment, so the permission flow can call back into it.
        cameraPermissionManager = CameraPermissionManager(
            fragment = this,
            overlayBinding = viewBinding.cameraPermissionOverlay,
            restartAction = CameraRestartAction(this)
        )

        (scanningOverlay as CaptureOverlayController).inflateOverlay(layoutInflater)?.let {
            // The overlay view is added only when inflateOverlay returns one; otherwise the
            // container stays empty.
            viewBinding.cameraOverlayRoot.addView(it)
        }

        // Without permission, no camera work starts here; only the request is made.
        if (cameraPermissionManager.hasCameraPermission()) {
            initCameraProvider()
        } else {
            cameraPermissionManager.requestCameraPermission()
        }

        viewBinding.viewConfigChangeListener.setConfigChangeListener(
            ViewConfigChangeHandler(this)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated makes a new executor for the next view, so this one's thread ends here.
        cameraExecutor.shutdown()
    }

    /**
     * The provider arrives as a future, and its listener runs on the main executor, so storing and
     * binding happen on the UI thread.
     */
    fun initCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener({ storeCameraProvider(cameraProviderFuture) }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * get() returns at once because the listener runs only after the future has completed.
     */
    private fun storeCameraProvider(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        cameraProvider = cameraProviderFuture.get()
        scheduleCameraBind()
    }

    // Binding runs from the preview view's message queue
    fun scheduleCameraBind() {
        // Posting runs the bind after the messages already queued on the UI thread, such as
        // layout, so the preview view has a size when its viewport is read.
        viewBinding.cameraPreview.post {
            bindCameraUseCases()
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun bindCameraUseCases() {
        // This check is outside the try block, so a missing provider throws instead of being
        // logged.
        val cameraProvider = checkNotNull(cameraProvider) { "Camera initialization failed." }

        try {
            val captureController = scanningOverlay as CaptureOverlayController

            // The default resolution means no fixed resolution is requested
            val requestedResolution = captureController.createResolutionRequest().resolution
            // The default value maps to null, which leaves both use cases on CameraX's own size
            // choice.
            val cameraResolution = if (requestedResolution == CaptureResolution.RESOLUTION_DEFAULT) null else requestedResolution
            val fixedCameraResolution: ResolutionSelector? = if (cameraResolution != null) {
                val previewSize: Size = cameraResolution.toSize()
                // If the requested size, say 1920x1080, is unsupported, CameraX takes the closest
                // larger size, and only if none exists, the closest smaller one.
                val strategy = ResolutionStrategy(previewSize, ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                ResolutionSelector.Builder()
                    .setResolutionStrategy(strategy)
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                    .build()
            } else {
                null
            }

            // Build given preview use-case
            val previewConfig = Preview.Builder()
            // The same selector goes to the preview and the analysis, so both aim at the same
            // target size.
            if (fixedCameraResolution != null) previewConfig.setResolutionSelector(fixedCameraResolution)
            val preview = previewConfig.build().apply {
                setSurfaceProvider(viewBinding.cameraPreview.surfaceProvider)
            }

            // Build and create image analyzer use-case
            val analyzerHolder = captureController.createResolutionRequest()
            val analyzerConfig = ImageAnalysis.Builder().apply {
                if (fixedCameraResolution != null) setResolutionSelector(fixedCameraResolution)
            }
            val imageAnalyzer = analyzerConfig.build().apply {
                // Frames go to the analyzer from the second resolution request, run on the single
                // camera thread.
                setAnalyzer(cameraExecutor, analyzerHolder.analyzer)
            }
            captureController.viewModel.onViewCreated()

            // Image capture use-case
            val imageCapture: ImageCapture? = null

            val useCaseGroupBuilder = UseCaseGroup.Builder()
            // A viewport gives all use cases in the group the same crop as the visible preview;
            // without one, binding goes ahead uncropped and only an error is logged.
            viewBinding.cameraPreview.viewPort?.let {
                useCaseGroupBuilder.setViewPort(it)
            } ?: Log.e(TAG, "ViewPort is not available!")

            // add preview use-case
            useCaseGroupBuilder.addUseCase(preview)
            // add image analysis use-case
            useCaseGroupBuilder.addUseCase(imageAnalyzer)
            // add image capture use-case
            imageCapture?.let { useCaseGroupBuilder.addUseCase(it) }

            // create use case group to create consistent camera session
            val useCaseGroup = useCaseGroupBuilder.build()

            // Make sure that there are no other use cases bound to CameraX before binding new ones
            cameraProvider.unbindAll()

            // Bind use cases to camera
            val camera = cameraProvider.bindToLifecycle(
                this, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup
            )

            // Setup tap-to-focus functionality
            setupTapToFocus(viewBinding.cameraPreview, camera.cameraControl)

            // notify scanning overlay controller of the camera change.
            val info = CameraResolutionInfo(
                preview.getResolutionInfo()!!,
                imageAnalyzer.getResolutionInfo(),
                imageCapture?.getResolutionInfo()
            )
            // Called only after bindToLifecycle succeeded, with resolutions read from the bound
            // use cases.
            captureController.onCameraBound(camera, info)

            logResolutions(preview, imageAnalyzer, imageCapture)
        } catch (e: Exception) {
            // Any failure in this block is only logged, so onCameraBound is not called for this
            // attempt.
            Log.e(TAG, "Camera use case binding failed", e)
        }
    }

    // Setup tap-to-focus touch handling
    private fun setupTapToFocus(previewView: PreviewView, cameraControl: CameraControl) {
        // Each bind replaces the earlier listener, so taps always reach the camera control that is
        // current.
        previewView.setOnTouchListener { view, event ->
            handleTapToFocus(previewView, cameraControl, view, event)
        }
    }

    // Handle tap-to-focus and exposure adjustment
    private fun handleTapToFocus(
        previewView: PreviewView,
        cameraControl: CameraControl,
        view: View,
        event: MotionEvent
    ): Boolean {
        // Create focus point from touch coordinates
        val factory = previewView.meteringPointFactory
        // The factory maps view coordinates onto the camera's sensor space, taking the preview's
        // scaling and crop into account.
        val focusPoint = factory.createPoint(event.x, event.y)

        // Create focus and metering action
        val action = FocusMeteringAction.Builder(focusPoint)
            .setAutoCancelDuration(3, TimeUnit.SECONDS)
            .build()

        // Start focus and metering
        cameraControl.startFocusAndMetering(action)

        // The touch event is not consumed
        view.performClick()
        // The action cancels itself after three seconds. Returning false leaves the event
        // unconsumed, while performClick keeps click handling working for accessibility.
        return false
    }

    fun logResolutions(
        preview: Preview,
        imageAnalyzer: ImageAnalysis?,
        imageCapture: ImageCapture?
    ) {
        // Reads the display rotation, so it is meant to run while the preview view is attached.
        Log.d(TAG, "PreviewView WxH = ${viewBinding.cameraPreview.width}x${viewBinding.cameraPreview.height}, displayRotation = ${viewBinding.cameraPreview.display.rotation}")
        Log.d(TAG, "Camera preview resolution ${preview.resolutionInfo?.resolution}")
        // Analysis and capture lines are written only for use cases that were passed in.
        if (imageAnalyzer != null) {
            Log.d(TAG, "Image stream resolution ${imageAnalyzer.resolutionInfo?.resolution}")
        }
        if (imageCapture != null) {
            Log.d(TAG, "Image capture resolution ${imageCapture.resolutionInfo?.resolution}")
        }
    }

    companion object {
        /**
         * The tag for all of this fragment's log messages.
         */
        const val TAG = "CameraFragment"
    }
}
