/*
 * Builds a JSON body from the scan type's name, the payload and the signature, then opens a
 * connection through TlsPostConnectionOpener and writes that body to it. prepare must run before
 * openConnection; otherwise checkNotNull throws IllegalStateException. The caller reads the
 * response from the connection that is returned.
 */
package com.microblink.capture.core.secured

import com.microblink.capture.ping.model.SignedPayload
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * One POST of a signed payload to the ping receiver at [url].
 */
internal class PingClient(
    val url: URL,
    private val scanType: PingScanType,
    private val payload: SignedPayload,
) {
    private var body: ByteArray? = null

    /**
     * Builds the request body; runs before the connection is opened.
     */
    fun prepare() {
        body = JSONObject()
            .put("scanType", scanType.name)
            .put("payload", payload.payload)
            .put("signature", payload.signature)
            .toString()
            .toByteArray()
    }

    /**
     * Opens the connection and writes the body that [prepare] built.
     */
    fun openConnection(): HttpsURLConnection {
        val connection = TlsPostConnectionOpener(this).invoke()
        // doOutput must be set before outputStream is requested, or HttpURLConnection refuses to
        // give the stream.
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(checkNotNull(body)) }
        return connection
    }
}
