/*
 * Every callback launches one PingSendCoroutine on a scope limited to one IO thread at a time, so
 * sends never overlap.
 */
package com.microblink.capture.core.secured

import android.content.Context
import com.microblink.capture.ping.model.SignedPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL

/**
 * Queues each signed payload and sends the queue to the ping receiver, one send at a time off the
 * caller's thread. The receiver's address is the system property [PING_URL_PROPERTY].
 */
class PingPayloadListener(context: Context) : SignedPayloadListener {

    /**
     * The property is read once, at construction. If it is unset, the sender gets null and pings
     * stay queued for the life of this listener.
     */
    private val sender = PingSender(System.getProperty(PING_URL_PROPERTY)?.let(::URL))

    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Sends what an earlier session left queued.
     */
    override fun onReady() = send()

    override fun onPayloadSigned(scanType: PingScanType, signedPayload: SignedPayload) {
        // The ping is added before the launch, so the run that starts next can see it.
        sender.queue.add(scanType to signedPayload)
        send()
    }

    /**
     * The capture ended early (reset or detached result): sends what is still queued.
     */
    override fun onFailure() = send()

    private fun send() {
        scope.launch { PingSendCoroutine(sender).run() }
    }

    companion object {
        const val PING_URL_PROPERTY = "com.microblink.capture.pingServerUrl"
    }
}
