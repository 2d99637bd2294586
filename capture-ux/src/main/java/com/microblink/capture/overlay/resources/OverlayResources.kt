package com.microblink.capture.overlay.resources

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes

/**
 * Utility class for accessing overlay resources. Important principle to follow:
 * **Picking values from styles goes with the following order: use the one
 * from the passed style if present, otherwise, use the default value from
 * the default style passed in the constructor**
 */
class OverlayResources(
    context: Context,
    @StyleRes customStyle: Int,
    @StyleRes defaultStyle: Int,
    @StyleableRes
    attrs: IntArray
) {
    // Context attributes from custom style
    private val attributes: TypedArray = context.obtainStyledAttributes(customStyle, attrs)

    // Context attributes from default style
    private val defaultAttributes: TypedArray = context.obtainStyledAttributes(defaultStyle, attrs)

    fun getDrawable(@StyleableRes id: Int): Drawable {
        // Throws NullPointerException when neither style defines the drawable.
        return attributes.getDrawable(id) ?: defaultAttributes.getDrawable(id)!!
    }

    fun getResourceId(@StyleableRes id: Int): Int {
        // Zero means unset, so an unresolved ID in the custom style falls back to the default
        // style.
        return attributes.getResourceId(id, 0).takeIf { it != 0 }
            ?: defaultAttributes.getResourceId(id, 0)
    }

    @StyleRes
    fun getStyle(@StyleableRes id: Int): Int = getResourceId(id)

    @ColorInt
    fun getColor(@StyleableRes id: Int): Int {
        // An explicit custom color of 0 (transparent black) cannot be told from unset and yields
        // the default color.
        return attributes.getColor(id, 0).takeIf { it != 0 }
            ?: defaultAttributes.getColor(id, 0)
    }

    @Dimension
    fun getDimension(@StyleableRes id: Int): Float {
        // Likewise, an explicit 0 dimension falls back to the default.
        return attributes.getDimension(id, 0F).takeIf { it != 0F }
            ?: defaultAttributes.getDimension(id, 0F)
    }

    /**
     * Call once after the last read; any getter afterwards uses recycled arrays.
     */
    fun cleanup() {
        attributes.recycle()
        defaultAttributes.recycle()
    }
}
