/*
 * Opens a POST connection to the client's URL and gives it a socket factory from a new TLS
 * context, wrapping any failure in PingException.
 */
package com.microblink.capture.core.secured

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

internal class TlsPostConnectionOpener(
    private val client: PingClient,
) : Function0<HttpsURLConnection> {

    override fun invoke(): HttpsURLConnection = try {
        // A URL that does not yield an HttpsURLConnection fails this cast and surfaces as
        // PingException.
        val connection = client.url.openConnection() as HttpsURLConnection

        connection.requestMethod = "POST"

        val context = SSLContext.getInstance("TLS").apply {
            // Null arguments make init use the default key managers, trust managers and random
            // source.
            init(null, null, null)
        }

        connection.sslSocketFactory = context.socketFactory
        connection
    } catch (exception: Exception) {
        throw PingException(exception)
    }

}
