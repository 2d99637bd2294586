package com.microblink.capture.licence.exception

import androidx.annotation.Keep

/**
 * Exception that is thrown when remote licence check fails.
 */
@Keep
class RemoteLicenceCheckException(
    message: String,
    cause: Throwable? = null
) : LicenceKeyException(message, cause)
