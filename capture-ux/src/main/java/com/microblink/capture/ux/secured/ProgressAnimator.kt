/*
 * Runs one endless, linear, one-second ValueAnimator. During the first cycle its value goes into
 * progress, and after the first repeat it goes into spinProgress instead.
 */
package com.microblink.capture.ux.secured

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Drives the reticle's progress ring: the first cycle fills the ring ([progress] 0 to 1), later
 * cycles spin a segment around it ([spinProgress]); each step invalidates the view.
 */
internal class ProgressAnimator(private val view: View) {

    var progress = 0f
        private set
    var spinProgress = 0f
        private set
    var isSpinning = false
        private set

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val value = it.animatedValue as Float
            // Half a second into the first cycle, progress is 0.5; after the first repeat, the
            // same values move spinProgress instead.
            if (isSpinning) spinProgress = value else progress = value
            view.invalidate()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                // Pins progress at 1, so the filled ring stays full while the segment spins.
                progress = 1f
                isSpinning = true
            }
        })
    }

    fun isRunning(): Boolean = animator.isRunning

    fun start() {
        animator.start()
    }

    fun cancel() {
        // Resets all three values, so the next start fills the ring from zero again.
        animator.cancel()
        progress = 0f
        spinProgress = 0f
        isSpinning = false
        view.invalidate()
    }
}
