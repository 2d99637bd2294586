/*
 * Handles a view configuration change by scheduling a new camera bind and then letting the overlay
 * adapt to the new configuration.
 */
package com.microblink.capture.ux.secured

import android.content.Context
import android.content.res.Configuration
import com.microblink.capture.camera.CameraFragment

internal class ViewConfigChangeHandler(
    private val fragment: CameraFragment
) : (Configuration) -> Unit {
    override fun invoke(newConfig: Configuration) {
        fragment.scheduleCameraBind()
        // The overlay must be a CaptureOverlayController, because the cast below throws
        // ClassCastException for any other type.
        val overlay = fragment.scanningOverlay
        val context: Context = fragment.viewBinding.viewConfigChangeListener.context
        (overlay as CaptureOverlayController).handleConfigChange(newConfig, context)
    }
}
