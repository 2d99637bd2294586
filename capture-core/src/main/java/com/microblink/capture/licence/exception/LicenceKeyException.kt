package com.microblink.capture.licence.exception

import androidx.annotation.Keep

/**
 * Base Exception for all licence key related exceptions.
 */
@Keep
sealed class LicenceKeyException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
