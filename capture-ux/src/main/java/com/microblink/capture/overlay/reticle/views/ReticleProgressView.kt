/*
 * Draws a half-transparent ring centred in the view: an arc whose length follows
 * ProgressAnimator.progress, plus a 45-degree spinning arc while the animator reports spinning.
 * Both arcs are drawn on one circle, built from the canvas size and the inner-radius dimension on
 * the first onDraw and kept until a configuration change clears it. A start is requested through
 * scheduleAnimation or by setting animationEnabled to true, and it is posted to the main-thread
 * handler. Setting animationEnabled to false cancels the animator, and setColor swaps the paint
 * and redraws.
 */
package com.microblink.capture.overlay.reticle.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.microblink.capture.ux.R
import com.microblink.capture.ux.secured.ProgressAnimator

class ReticleProgressView : View {

    /**
     * Handler on the main looper, so the posted animator start always runs on the UI thread,
     * whatever thread asked for it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The initial true is written straight to the backing field, so this setter does not run
     * during construction, before progressAnimator is initialised.
     */
    var animationEnabled = true
        set(value) {
            field = value
            if (value) {
                if (!progressAnimator.isRunning()) scheduleAnimation()
            } else {
                progressAnimator.cancel()
            }
        }

    private val progressAnimator = ProgressAnimator(this)

    private var paint = createPaint(ContextCompat.getColor(context, R.color.mb_capture_reticle_inner_default))

    private val innerRadius = context.resources.getDimension(R.dimen.mb_capture_reticle_inner_radius)
    private var bounds: RectF? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setColor(@ColorInt color: Int) {
        paint = createPaint(color)
        invalidate()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Cleared so the next onDraw rebuilds the circle from the new canvas size.
        bounds = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (bounds == null) {
            bounds = RectF(
                canvas.width / 2f - innerRadius,
                canvas.height / 2f - innerRadius,
                canvas.width / 2f + innerRadius,
                canvas.height / 2f + innerRadius
            )
        }

        val spinProgress = progressAnimator.spinProgress

        // progress is read as a fraction of a full turn: 0.25 gives a 90-degree arc starting at 3
        // o'clock and running clockwise.
        canvas.drawArc(bounds!!, 0f, 360f * progressAnimator.progress, false, paint)

        if (progressAnimator.isSpinning) {
            canvas.drawArc(bounds!!, 360f * spinProgress, 45f, false, paint)
        }
    }

    fun scheduleAnimation() {
        if (progressAnimator.isRunning()) return

        if (animationEnabled) {
            handler.post {
                startAnimationIfNeeded(this)
            }
        }
    }

    companion object {

        /**
         * Both checks are repeated here because the animator may start, or animationEnabled may
         * turn false, between posting and running.
         */
        private fun startAnimationIfNeeded(view: ReticleProgressView) {
            if (view.progressAnimator.isRunning()) return

            if (view.animationEnabled) {
                view.progressAnimator.start()
            }
        }

        private fun createPaint(color: Int): Paint =
            Paint().apply {
                style = Paint.Style.STROKE
                this.color = color
                // Set after color, so it replaces that color's own alpha: 255 × 0.5 = 127.5,
                // truncated to 127.
                alpha = (255f * 0.5f).toInt()
                strokeWidth = 7f
                isAntiAlias = true
            }

    }
}
