/*
 * Styles instruction text views with the overlay's configured instructions text appearance.
 */
package com.microblink.capture.ux.secured

import android.widget.TextView
import androidx.core.widget.TextViewCompat

internal class InstructionsTextStyler(private val overlay: CaptureOverlayController) : TextStyler {

    override fun applyStyle(textView: TextView) {
        // Adds 4 pixels of extra space between lines and keeps the spacing multiplier at 1.
        textView.setLineSpacing(4f, 1f)
        TextViewCompat.setTextAppearance(
            textView,
            overlay.styleResources.instructionsTextAppearance
        )
    }
}
