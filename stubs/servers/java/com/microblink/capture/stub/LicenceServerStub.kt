/*
 * Plain stand-in for the licence server, which can't be had here; written for tests and tries.
 * It answers every licence check with a refusal. Start it, then point the SDK at it through the
 * system property CaptureSession.SERVER_URL_PROPERTY.
 */
package com.microblink.capture.stub

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class LicenceServerStub : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /**
     * Number of licence checks received.
     */
    @Volatile
    var requests = 0
        private set

    init {
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            requests++
            val answer = "{\"status\":\"refused\"}".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    val url: String
        get() = "http://localhost:${server.address.port}/licence"

    override fun close() = server.stop(0)
}
