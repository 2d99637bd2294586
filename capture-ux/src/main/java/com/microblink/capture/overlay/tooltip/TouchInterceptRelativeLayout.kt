package com.microblink.capture.overlay.tooltip

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * It intercepts touch event
 *
 * Set [onTouch] to start listening to touch events.
 */
class TouchInterceptRelativeLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    var onTouch: (() -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouch?.invoke()
        // Returning false consumes nothing, so later events of the gesture normally skip this
        // layout.
        return false
    }
}
