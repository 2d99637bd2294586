/*
 * Bridges Android animator callbacks to AnimationEndCallback for one CardRotationAnimator.
 */
package com.microblink.capture.ux.secured

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the callback once the card's animator set ends (or is cancelled) and forgets the set.
 */
internal class AnimatorEndListener(
    private val animator: CardRotationAnimator,
    private val callback: AnimationEndCallback
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // The field is cleared only if the ending set is still the current one, so a newer set
        // assigned meanwhile is kept. The callback runs either way.
        if (animator.animatorSet === animation) animator.animatorSet = null
        callback()
    }
}
