/*
 * Prepares the ping client, then opens its connection and returns the response code.
 */
package com.microblink.capture.core.secured

internal class ResponseCodeFetcher(
    private val client: PingClient,
) : Function0<Int> {

    override fun invoke(): Int {
        // This call sits outside the try, so its exceptions escape without the PingException
        // wrapping.
        client.prepare()

        return try {
            val connection = client.openConnection()
            connection.responseCode
        } catch (exception: Exception) {
            throw PingException(exception)
        }
    }

}
