/*
 * Gives typed access to the overlay's views, looked up once when the binding is built from the
 * inflated root. The top bar gets its own nested binding over its container view.
 */
package com.microblink.capture.ux.secured

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.microblink.capture.overlay.reticle.views.ReticleProgressView
import com.microblink.capture.overlay.reticle.views.ReticleSensingView
import com.microblink.capture.overlay.tooltip.TouchInterceptRelativeLayout
import com.microblink.capture.ux.R

/**
 * Binding of mb_capture_overlay.
 */
internal class CameraOverlayBinding(val root: TouchInterceptRelativeLayout) {
    /**
     * Lookups run at construction, so root must already hold every id. A missing one fails with a
     * null-check exception, because the properties are non-null.
     */
    val reticleIcon: ImageView = root.findViewById(R.id.mb_capture_reticle_icon)
    val reticleSensing: ReticleSensingView = root.findViewById(R.id.mb_capture_reticle_sensing)
    val reticleProgress: ReticleProgressView = root.findViewById(R.id.mb_capture_reticle_progress)
    val statusText: TextView = root.findViewById(R.id.mb_capture_status_text)
    val cardAnimationView: ImageView = root.findViewById(R.id.mb_capture_card_animation)
    /**
     * Built over the bar's container, so the exit and torch ids are searched only inside it.
     */
    val topButtonBar = TopButtonBarBinding(root.findViewById(R.id.mb_capture_top_button_bar))
    val onboardingButton: ImageButton = root.findViewById(R.id.mb_capture_onboarding_button)
    val flashlightWarning: TextView = root.findViewById(R.id.mb_capture_flashlight_warning)
    val helpTooltip: TextView = root.findViewById(R.id.mb_capture_help_tooltip)
    val onboarding: View = root.findViewById(R.id.mb_capture_onboarding)
}

/**
 * The overlay's top bar with the exit and torch buttons.
 */
internal class TopButtonBarBinding(val root: View) {
    val exitButton: ImageButton = root.findViewById(R.id.mb_capture_exit_button)
    val torchButton: ImageButton = root.findViewById(R.id.mb_capture_torch_button)
}
