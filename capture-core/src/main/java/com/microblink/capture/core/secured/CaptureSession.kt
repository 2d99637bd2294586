/*
 * Keeps the server's latest answer in snapshot and reuses it while its lease runs. start hands the
 * work to SecuredInitCoroutine on a new thread; stop and other callers go through initialize.
 * initialize posts the licence id, package name and user id and passes the reply text to
 * LicenceManager.checkServerPermission. A missing address, an unreachable server or a non-200
 * reply throws RemoteLicenceCheckException; a disallowing answer throws LicenceLockedException.
 */
package com.microblink.capture.core.secured

import android.content.Context
import com.microblink.capture.licence.LicenceManager
import com.microblink.capture.licence.RightsManager
import com.microblink.capture.licence.exception.LicenceLockedException
import com.microblink.capture.licence.exception.RemoteLicenceCheckException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Session of an online licence: asks the licence server whether the licence may be used and keeps
 * the engine's reading of the answer. The server's address is the system property
 * [SERVER_URL_PROPERTY].
 */
class CaptureSession : ContextLifecycle {

    /**
     * It is volatile so that a snapshot stored by one thread is seen by threads calling
     * initialize. It stays null until the first answer.
     */
    @Volatile
    private var snapshot: StateSnapshot? = null

    /**
     * Asks the server in the background once the licence is accepted.
     */
    override fun start(context: Context) {
        // Only the application context reaches the background thread, not the context that was
        // passed in.
        val init = SecuredInitCoroutine(this, context.applicationContext)
        thread(name = "CaptureSession") { init.run() }
    }

    /**
     * Runs before each analyzer initialization, which goes on only when the server allows it.
     */
    override fun stop(context: Context) {
        // Passes refresh = false, so an allowing snapshot whose lease still runs skips the
        // network.
        initialize(context, false)
    }

    /**
     * Asks the server unless [refresh] is false and an allowing answer's lease still runs.
     *
     * @throws RemoteLicenceCheckException if the server can't be reached
     * @throws LicenceLockedException if the answer does not allow analysis
     */
    fun initialize(context: Context, refresh: Boolean) {
        // Read once into a local, so the checks and the result use the same snapshot even if
        // another thread replaces it.
        val current = snapshot
        // timestamp is compared in epoch milliseconds: with timestamp = now + 60000 the cached
        // answer serves for one minute. A disallowing or expired snapshot always leads to a new
        // request.
        val state = if (!refresh && current != null && current.enabled
            && current.timestamp > System.currentTimeMillis()
        ) {
            current
        } else {
            // Every answer is stored, allowing or not. If the request or the check throws, the old
            // snapshot stays.
            LicenceManager.checkServerPermission(requestPermission(context)).also { snapshot = it }
        }
        if (!state.enabled) {
            throw LicenceLockedException()
        }
    }

    private fun requestPermission(context: Context): String {
        // The property is read on each request, so a change takes effect at the next request.
        val url = System.getProperty(SERVER_URL_PROPERTY)
            ?: throw RemoteLicenceCheckException("The licence server's address is not set.")
        val body = JSONObject()
            .put("licenceId", RightsManager.licenceId)
            .put("applicationId", context.packageName)
            .put("userId", UserIdProvider.userId)
            .toString()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // toByteArray encodes the body as UTF-8, and use closes the stream after writing.
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Only 200 counts as success; a 201 or 204 reply also throws.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw RemoteLicenceCheckException("The licence server answered ${connection.responseCode}.")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } catch (exception: IOException) {
            // Any IOException from connecting, writing or reading is wrapped, with the original
            // kept as the cause.
            throw RemoteLicenceCheckException("The licence server can't be reached.", exception)
        }
    }

    /**
     * SessionFactory builds instance on its first read. lazy's default synchronized mode makes
     * that happen once, even when threads race.
     */
    companion object {
        const val SERVER_URL_PROPERTY = "com.microblink.capture.licenceServerUrl"

        /**
         * The one session of this process.
         */
        val instance: CaptureSession by lazy(SessionFactory)
    }
}
