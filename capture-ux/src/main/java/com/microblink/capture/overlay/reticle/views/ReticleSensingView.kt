/*
 * Draws four half-transparent arcs on a circle centred in the view. Their length, spacing and
 * rotation come from a SensingAnimator, which is read on each onDraw. The circle is built from the
 * canvas size and the inner-radius dimension on the first draw and cached until a configuration
 * change clears it. scheduleAnimation always posts to the main-thread handler, and the posted call
 * starts the animator only if it is idle and animationEnabled is still true. Turning
 * animationEnabled off cancels the animator, and setColor swaps the paint and redraws.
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
import com.microblink.capture.ux.secured.SensingAnimator
import com.microblink.capture.ux.secured.SensingAnimatorListener

class ReticleSensingView : View {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The initializer writes the backing field directly, so construction neither schedules nor
     * cancels the animator.
     */
    var animationEnabled = true
        set(value) {
            field = value
            if (value) {
                if (!sensingAnimator.isRunning()) scheduleAnimation()
            } else {
                sensingAnimator.cancel()
            }
        }

    /**
     * The listener is attached once, at construction, and receives both the animator and this
     * view.
     */
    private val sensingAnimator = SensingAnimator(this).apply {
        setListener(SensingAnimatorListener(this, this@ReticleSensingView))
    }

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
        // Forces onDraw to rebuild the circle from the new canvas size.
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

        val progress = sensingAnimator.progress

        // rotation maps to at most half a turn: a rotation of 0.5 gives a 90-degree base angle.
        val baseAngle = 180f * sensingAnimator.rotation
        val sweepAngle = 45f * progress

        // Four arcs spread around the circle, growing and rotating with the animation progress
        canvas.drawArc(bounds!!, baseAngle + 67.5f * progress, sweepAngle, false, paint)
        // At progress 1 and rotation 0, the arcs start at 67.5, 157.5, 247.5 and 337.5 degrees, 90
        // apart, and each is 45 degrees long. At progress 0, all four shrink to zero length at the
        // base angle.
        canvas.drawArc(bounds!!, baseAngle + 157.5f * progress, sweepAngle, false, paint)
        canvas.drawArc(bounds!!, baseAngle + 247.5f * progress, sweepAngle, false, paint)
        canvas.drawArc(bounds!!, baseAngle + 337.5f * progress, sweepAngle, false, paint)
    }

    fun scheduleAnimation() {
        // This posts even while the animator is running; the posted call then skips the start.
        handler.post {
            startAnimationIfNeeded(this)
        }
    }

    companion object {

        @JvmField
        var instanceCount = 0

        private fun startAnimationIfNeeded(view: ReticleSensingView) {
            if (view.sensingAnimator.isRunning()) return

            if (view.animationEnabled) {
                view.sensingAnimator.start()
            }
        }

        private fun createPaint(color: Int): Paint =
            Paint().apply {
                style = Paint.Style.STROKE
                this.color = color
                // Set after color, so it overrides that color's alpha: 255 × 0.5 truncates to 127.
                alpha = (255f * 0.5f).toInt()
                strokeWidth = 7f
                isAntiAlias = true
            }

    }
}
