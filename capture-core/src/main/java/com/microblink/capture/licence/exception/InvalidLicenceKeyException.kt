package com.microblink.capture.licence.exception

import androidx.annotation.Keep

/**
 * Exception that is thrown during initialization of the licence manager when the given licence key is not valid.
 */
@Keep
class InvalidLicenceKeyException(message: String) : LicenceKeyException(message)
