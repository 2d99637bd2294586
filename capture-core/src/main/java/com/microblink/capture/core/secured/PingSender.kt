/*
 * Holds the queue that listeners fill and posts each ping through ResponseCodeFetcher and
 * PingClient. dispatch works on the list it is given rather than on the queue, so pings can be
 * added while it runs. Only a successful post removes a ping.
 */
package com.microblink.capture.core.secured

import android.util.Log
import com.microblink.capture.ping.model.SignedPayload
import java.net.URL

/**
 * Sends queued pings to the ping receiver at [url]; without an address they stay queued.
 */
class PingSender(private val url: URL?) {

    val queue = PingQueue()

    /**
     * Posts each ping of [bunch]; one the receiver took leaves the queue, the others stay for the
     * next dispatch.
     */
    fun dispatch(bunch: List<Pair<PingScanType, SignedPayload>>) {
        val url = url ?: return
        for (ping in bunch) {
            try {
                val responseCode = ResponseCodeFetcher(PingClient(url, ping.first, ping.second)).invoke()
                // Any 2xx reply removes the ping: a 204 counts as success, while a 404 or 500
                // leaves it queued.
                if (responseCode in 200..299) {
                    // remove drops the first equal entry. Pair and SignedPayload compare by value,
                    // so of two identical pings one stays.
                    queue.remove(ping)
                } else {
                    Log.w(TAG, "Ping receiver answered $responseCode")
                }
            } catch (exception: PingException) {
                Log.w(TAG, "Ping could not be sent", exception)
            }
        }
    }

    /**
     * Pings that wait to be sent, safe to use from several threads.
     */
    class PingQueue {
        private val items = mutableListOf<Pair<PingScanType, SignedPayload>>()

        @Synchronized
        fun add(ping: Pair<PingScanType, SignedPayload>) {
            items.add(ping)
        }

        @Synchronized
        fun remove(ping: Pair<PingScanType, SignedPayload>) {
            items.remove(ping)
        }

        /**
         * toList copies under the lock, so callers can iterate the copy while others add or
         * remove.
         */
        @Synchronized
        fun snapshot(): List<Pair<PingScanType, SignedPayload>> = items.toList()
    }

    private companion object {
        const val TAG = "PingSender"
    }
}
