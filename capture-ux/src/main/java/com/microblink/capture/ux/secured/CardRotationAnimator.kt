/*
 * Shows the card image on its front side in an unrotated pose, then plays a portrait or landscape
 * rotation animator on it. The inflated set is kept in animatorSet. Its end is reported to the
 * caller through an AnimatorEndListener that also gets this instance.
 */
package com.microblink.capture.ux.secured

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.view.View
import android.widget.ImageView
import com.microblink.capture.overlay.resources.CaptureOverlayResources
import com.microblink.capture.ux.R

internal class CardRotationAnimator : CardAnimation {

    var animatorSet : AnimatorSet? = null

    override fun animateCard(
        imageView: ImageView,
        animateToPortrait: Boolean,
        resources: CaptureOverlayResources,
        onAnimationEnd: AnimationEndCallback
    ) {
        val context = imageView.context
        imageView.visibility = View.VISIBLE
        // card always starts from its front side
        imageView.setImageDrawable(resources.cardFrontDrawable)
        // Clears any rotation or offset left by an earlier run, so each animation starts from the
        // same pose.
        imageView.rotationX = 0f
        imageView.rotationY = 0f
        imageView.rotation = 0f
        imageView.translationY = 0f

        val animatorSetId = if (animateToPortrait) {
            R.animator.mb_capture_card_rotate_to_portrait
        } else {
            R.animator.mb_capture_card_rotate_to_landscape
        }

        // The cast requires the animator resource's root to be a set.
        animatorSet = AnimatorInflater.loadAnimator(
            context,
            animatorSetId
        ) as AnimatorSet

        animatorSet?.let {
            it.setTarget(imageView)
            it.start()
            it.addListener(AnimatorEndListener(this, onAnimationEnd))
        }
    }
}
