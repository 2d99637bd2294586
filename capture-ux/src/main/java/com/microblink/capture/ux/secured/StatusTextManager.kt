/*
 * Styles the status view once and then sets its text, showing the view only for a non-blank
 * status.
 */
package com.microblink.capture.ux.secured

import android.view.View
import android.widget.TextView

/**
 * The status text under the reticle; an empty status hides it.
 */
internal class StatusTextManager(
    private val textView: TextView,
    styler: TextStyler
) {
    init {
        styler.applyStyle(textView)
    }

    fun updateStatus(status: String) {
        if (textView.text.toString() != status) textView.text = status
        // INVISIBLE keeps the view's space in the layout; whitespace-only text also hides it.
        textView.visibility = if (status.isBlank()) View.INVISIBLE else View.VISIBLE
    }
}
