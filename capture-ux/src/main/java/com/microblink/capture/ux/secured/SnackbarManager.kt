/*
 * Shows or hides the warning view. hideRunnable is one fixed instance, so the same object can be
 * posted to the handler and removed from it.
 */
package com.microblink.capture.ux.secured

import android.os.Handler
import android.view.View

/**
 * The flashlight warning: shown when the torch is switched on, hidden by [hideRunnable].
 */
internal class SnackbarManager(
    private val view: View,
    val handler: Handler
) {
    val hideRunnable = Runnable { hide() }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }
}
