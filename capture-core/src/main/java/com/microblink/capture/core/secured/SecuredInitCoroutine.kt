package com.microblink.capture.core.secured

import android.content.Context

/**
 * Initializes the session for the given context; failures are ignored.
 */
class SecuredInitCoroutine(
    val session: CaptureSession,
    val context: Context,
) {
    fun run() {
        // Only Exception subclasses are caught here; Errors still propagate to the caller.
        try {
            session.initialize(context, true)
        } catch (exc: Exception) {
        }
    }

}
