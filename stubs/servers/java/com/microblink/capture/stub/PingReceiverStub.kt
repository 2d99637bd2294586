/*
 * Plain stand-in for the ping receiver, which can't be had here; written for tests and tries.
 * An HTTPS server on this machine with a self-signed certificate that keytool makes; the JVM is
 * told to trust it. It keeps each posted body, or answers 500 while [failing] is set. Point the
 * SDK at it through the system property PingPayloadListener.PING_URL_PROPERTY.
 */
package com.microblink.capture.stub

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class PingReceiverStub : AutoCloseable {

    /**
     * Bodies received, in order.
     */
    val received = LinkedBlockingQueue<String>()

    @Volatile
    var failing = false

    private val server: HttpsServer

    init {
        val dir = Files.createTempDirectory("ping-stub").toFile()
        val keyStore = File(dir, "server.p12")
        val trustStore = File(dir, "trust.p12")
        val cert = File(dir, "server.crt")
        keytool("-genkeypair", "-alias", "ping", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keyStore.path)
        keytool("-exportcert", "-alias", "ping", "-keystore", keyStore.path, "-file", cert.path)
        keytool("-importcert", "-noprompt", "-alias", "ping", "-file", cert.path, "-keystore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)

        val keys = KeyStore.getInstance("PKCS12").apply {
            keyStore.inputStream().use { load(it, PASSWORD.toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD.toCharArray()) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }

        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(context)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val code = if (failing) 500 else 200
            if (!failing) received.add(body)
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        server.start()
    }

    val url: String
        get() = "https://localhost:${server.address.port}/ping"

    override fun close() = server.stop(0)

    private fun keytool(vararg args: String) {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, *args, "-storetype", "PKCS12", "-storepass", PASSWORD)
            .redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().decodeToString()
        check(process.waitFor() == 0) { "keytool failed: $output" }
    }

    private companion object {
        const val PASSWORD = "changeit"
    }
}
