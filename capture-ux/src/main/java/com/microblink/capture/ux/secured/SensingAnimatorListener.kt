/*
 * Copies each animator step into the SensingAnimator and redraws. Progress and rotation always get
 * the same value, for example 0.3 for both, as it swings from 0 to 1 and back.
 */
package com.microblink.capture.ux.secured

import android.animation.ValueAnimator
import android.view.View

/**
 * Moves the sensing animator's values on each animation step and redraws the view.
 */
internal class SensingAnimatorListener(
    private val animator: SensingAnimator,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        animator.progress = value
        animator.rotation = value
        view.invalidate()
    }
}
