/*
 * Inflates the camera fragment layout and looks up its views once, so callers get typed fields.
 */
package com.microblink.capture.ux.secured

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import com.microblink.capture.ux.R

/**
 * Binding of mb_capture_fragment_camera.
 */
internal class CameraFragmentBinding private constructor(val root: View) {
    /**
     * Every lookup runs at construction. A missing id fails right there with a null-check
     * exception, because the properties are non-null.
     */
    val cameraPreview: PreviewView = root.findViewById(R.id.mb_capture_camera_preview)
    val cameraOverlayRoot: ViewGroup = root.findViewById(R.id.mb_capture_camera_overlay_root)
    val cameraPermissionOverlay: View = root.findViewById(R.id.mb_capture_camera_permission_overlay)
    val viewConfigChangeListener: ConfigChangeListenerView =
        root.findViewById(R.id.mb_capture_view_config_change_listener)

    companion object {
        // Inflated with no parent and not attached; the caller adds root to its own hierarchy.
        fun inflate(inflater: LayoutInflater): CameraFragmentBinding =
            CameraFragmentBinding(inflater.inflate(R.layout.mb_capture_fragment_camera, null, false))
    }
}
