/*
 * Copies the chosen style and the strings onto the activity's CaptureOverlayController, which
 * reads both when it inflates its views.
 */
package com.microblink.capture

import androidx.annotation.StyleRes
import com.microblink.capture.overlay.resources.CaptureOverlayResources
import com.microblink.capture.overlay.resources.CaptureOverlayStrings
import com.microblink.capture.ux.R
import com.microblink.capture.ux.secured.CaptureOverlayController

/**
 * Gives the activity's overlay its resources (the given style over MB_capture_overlay_style)
 * and strings; runs before the overlay is inflated.
 */
internal object CaptureStyler {

    fun applyStyle(activity: CaptureActivity, @StyleRes style: Int?, strings: CaptureOverlayStrings) {
        val overlay = activity.scanningOverlay as CaptureOverlayController
        // styleResources is lateinit and inflateOverlay reads it, so inflating throws unless this
        // has run first. A null style falls back to MB_capture_overlay_style.
        overlay.styleResources = CaptureOverlayResources(activity, style ?: R.style.MB_capture_overlay_style)
        overlay.strings = strings
    }
}
