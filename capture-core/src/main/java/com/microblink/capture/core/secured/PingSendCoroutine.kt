/*
 * Dispatches a snapshot of the sender's queue as one batch.
 */
package com.microblink.capture.core.secured

class PingSendCoroutine(
    private val sender: PingSender,
) {

    suspend fun run() {
        val bunch = sender.queue.snapshot()
        sender.dispatch(bunch)
    }

}
