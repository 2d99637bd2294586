/*
 * Wraps the camera permission request for CameraFragment. The result callback shows or hides the
 * permission overlay. It then either restarts the camera or tells the view model, which records a
 * cancel request.
 */
package com.microblink.capture.ux.secured

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.microblink.capture.camera.CameraFragment

/**
 * Asks for the camera permission. Granted: [restartAction] starts the camera; denied: the
 * permission overlay shows and the screen is cancelled.
 */
internal class CameraPermissionManager(
    private val fragment: CameraFragment,
    private val overlayBinding: View,
    private val restartAction: () -> Unit
) {
    /**
     * Registration happens in the field initializer, so the manager must be built while the
     * fragment can still register, before it is created; registering later throws.
     */
    private val launcher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            overlayBinding.visibility = View.GONE
            restartAction()
        } else {
            // PERMISSION_DENIED becomes a cancel only if no other cancel reason was recorded
            // first.
            overlayBinding.visibility = View.VISIBLE
            (fragment.scanningOverlay as CaptureOverlayController).viewModel
                .dispatch(ViewModelAction.PERMISSION_DENIED)
        }
    }

    /**
     * Needs the fragment attached, since requireContext throws otherwise.
     */
    fun hasCameraPermission(): Boolean = ContextCompat.checkSelfPermission(
        fragment.requireContext(), Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED

    fun requestCameraPermission() {
        launcher.launch(Manifest.permission.CAMERA)
    }
}
