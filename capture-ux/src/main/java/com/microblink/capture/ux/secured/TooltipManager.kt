/*
 * Toggles the tooltip view between VISIBLE and GONE; when hidden, it takes no layout space.
 */
package com.microblink.capture.ux.secured

import android.view.View
import android.widget.TextView

/**
 * The help tooltip next to the onboarding button.
 */
internal class TooltipManager(val tooltipView: TextView) {

    fun show() {
        tooltipView.visibility = View.VISIBLE
    }

    fun hide() {
        tooltipView.visibility = View.GONE
    }
}
