/*
 * Holds the reticle's icon, sensing and progress views together with its three icon drawables, and
 * swaps the icon that is shown.
 */
package com.microblink.capture.ux.secured

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.microblink.capture.overlay.reticle.views.ReticleProgressView
import com.microblink.capture.overlay.reticle.views.ReticleSensingView

/**
 * The reticle's views and its drawables: default, success (secondary) and error (tertiary).
 */
internal class ReticleViewManager(
    val iconView: ImageView,
    val sensingView: ReticleSensingView,
    val progressView: ReticleProgressView,
    val defaultDrawable: Drawable,
    val secondaryDrawable: Drawable,
    val tertiaryDrawable: Drawable
) {
    /**
     * Shows the given icon; a hidden icon fades back in.
     */
    fun setIcon(drawable: Drawable) {
        // Compared by identity, so setting the drawable that is already shown does nothing.
        if (iconView.drawable !== drawable) iconView.setImageDrawable(drawable)
        // Only an icon faded below full alpha animates back, over 150 ms.
        if (iconView.alpha < 1f) iconView.animate().alpha(1f).setDuration(150L).start()
    }
}
