/*
 * A process-wide slot; @Volatile makes a write on one thread visible to reads on other threads.
 */
package com.microblink.capture.ux.secured

/**
 * Holds the message of a frame a capture filter rejected, until the status text shows it once.
 */
internal object PendingCancelReason {
    @Volatile
    var pendingMessageRes: Int? = null
}
