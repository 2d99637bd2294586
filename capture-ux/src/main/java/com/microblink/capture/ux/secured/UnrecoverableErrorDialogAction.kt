/*
 * Bound to one error value, it logs that value, closes the dialog and asks the view model to exit.
 */
package com.microblink.capture.ux.secured

import android.util.Log

/**
 * The unrecoverable error dialog's button: closes the dialog and ends the screen (cancelled).
 */
internal class UnrecoverableErrorDialogAction(
    private val overlay: CaptureOverlayController,
    private val error: UnrecoverableError
) : () -> Unit {
    override fun invoke() {
        Log.i("CaptureOverlay", "Capture ends after $error")
        // A null dialog is skipped, and EXIT is dispatched either way.
        overlay.alertDialog?.dismiss()
        overlay.viewModel.dispatch(ViewModelEvent.EXIT)
    }
}
