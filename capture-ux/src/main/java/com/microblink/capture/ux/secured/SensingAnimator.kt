/*
 * Holds the sensing arcs' progress and rotation and an endless 800 ms animator that runs from 0 to
 * 1 and back again. The update listener writes the two values.
 */
package com.microblink.capture.ux.secured

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Drives the reticle's sensing arcs: [progress] grows and shrinks, [rotation] turns them; the
 * listener set through [setListener] takes each step.
 */
internal class SensingAnimator(private val view: View) {

    var progress = 0f
    var rotation = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 800L
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        interpolator = AccelerateDecelerateInterpolator()
    }

    fun setListener(listener: SensingAnimatorListener) {
        // Removing first keeps at most one listener, so setting a listener again does not double
        // the updates.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener(listener)
    }

    fun isRunning(): Boolean = animator.isRunning

    fun start() {
        animator.start()
    }

    fun cancel() {
        // Zeroes both values and redraws, so the arcs drop back to their starting pose.
        animator.cancel()
        progress = 0f
        rotation = 0f
        view.invalidate()
    }
}
