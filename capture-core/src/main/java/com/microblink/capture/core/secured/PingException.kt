package com.microblink.capture.core.secured

/**
 * A ping could not be sent.
 */
class PingException(cause: Exception) : Exception(cause)
