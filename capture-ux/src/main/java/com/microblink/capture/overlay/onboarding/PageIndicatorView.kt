/*
 * Draws a horizontal row of pageCount dots centred in the view, with the activePage dot fully
 * opaque and the rest faint. Both fields are read only when draw runs. The dots sit symmetrically
 * about the centre, and the highlighted index is mirrored under a right-to-left default locale.
 */
package com.microblink.capture.overlay.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import java.util.Locale

internal class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var pageCount: Int = 0
    var activePage: Int = 0

    internal val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var dotRadius: Float = 4f * resources.displayMetrics.density
    private var dotSpacing: Float = 12f * resources.displayMetrics.density

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        val centerX = width / 2f
        val centerY = height / 2f

        if (pageCount > 1) {
            val half = pageCount / 2
            (0 until pageCount).forEach {
                val x = when {
                    it < half -> {
                        // Adjacent dot centres are dotRadius + dotSpacing apart, 16 dp by default.
                        // With three pages and step s, dot 0 lands at centerX - s, dot 1 takes the
                        // else branch onto centerX, and dot 2 lands at centerX + s.
                        centerX - (dotRadius + dotSpacing) * (pageCount - 1 - 2 * it) / 2
                    }
                    pageCount % 2 == 0 || it != half -> {
                        centerX + (dotRadius + dotSpacing) * (pageCount - 1 - 2 * (pageCount - it - 1)) / 2
                    }
                    else -> centerX
                }

                // Under a right-to-left locale the leftmost dot stands for the last page, so page
                // 0 lights the rightmost dot.
                val index = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                    pageCount - it - 1
                else
                    it
                paint.alpha = if (index == activePage) 255 else 60
                canvas.drawCircle(x, centerY, dotRadius, paint)
            }
        } else if (pageCount == 1) {
            // if there's only one page make it centered
            canvas.drawCircle(centerX, centerY, dotRadius, paint)
        }
    }
}
