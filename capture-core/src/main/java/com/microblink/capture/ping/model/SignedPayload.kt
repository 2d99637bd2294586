package com.microblink.capture.ping.model

/**
 * A ping payload signed by the engine after a captured document.
 *
 * @param payload the ping's content
 * @param signature the engine's signature of [payload]
 */
data class SignedPayload(
    val payload: String,
    val signature: String
)
