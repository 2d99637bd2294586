package com.microblink.capture.licence.exception

import androidx.annotation.Keep

/**
 * Exception that is thrown at the runtime if currently active licence has been remotely locked.
 */
@Keep
class LicenceLockedException : LicenceKeyException("Active licence has been remotely locked")
