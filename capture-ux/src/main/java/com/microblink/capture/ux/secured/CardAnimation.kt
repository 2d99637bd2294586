/*
 * Shows the overlay's card view, either animated or still. Callers run start on every redraw, and
 * start calls animateCard, which implementations supply, only for an animated state whose card
 * view is not yet visible.
 */
package com.microblink.capture.ux.secured

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import com.microblink.capture.overlay.resources.CaptureOverlayResources

/**
 * A card animation on the overlay's card view.
 */
internal interface CardAnimation {

    fun animateCard(
        imageView: ImageView,
        animateToPortrait: Boolean,
        resources: CaptureOverlayResources,
        onAnimationEnd: AnimationEndCallback
    )

    /**
     * Called on every state drawn while the card is shown: an animated state starts the
     * animation only while the card view is not shown yet, so redrawing the same state does not
     * restart it; a still state only shows the card.
     */
    fun start(
        imageView: ImageView,
        animated: Boolean,
        resources: CaptureOverlayResources,
        onAnimationEnd: AnimationEndCallback
    ) {
        if (imageView.visibility == View.VISIBLE) return
        if (animated) {
            // Only ORIENTATION_PORTRAIT counts as portrait, so landscape and undefined both pass
            // false.
            val portrait = imageView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            animateCard(imageView, portrait, resources, onAnimationEnd)
        } else {
            // The still branch never calls onAnimationEnd.
            imageView.visibility = View.VISIBLE
        }
    }
}
