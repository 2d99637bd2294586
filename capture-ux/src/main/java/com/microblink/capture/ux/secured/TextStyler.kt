/*
 * Lets callers style a TextView without knowing where the style comes from.
 */
package com.microblink.capture.ux.secured

import android.widget.TextView

/**
 * Applies a text style to a view.
 */
internal interface TextStyler {
    fun applyStyle(textView: TextView)
}
