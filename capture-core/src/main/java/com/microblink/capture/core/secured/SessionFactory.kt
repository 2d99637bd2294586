/*
 * Produces a new CaptureSession on each invocation.
 */
package com.microblink.capture.core.secured

internal object SessionFactory: Function0<CaptureSession> {
    override fun invoke(): CaptureSession {
        return CaptureSession()
    }

}
