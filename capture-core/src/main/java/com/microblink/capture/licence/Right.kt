/*
 * Finds the LicenceRight whose intValue equals the given code, scanning entries in declaration
 * order and returning the first match, or null if none match.
 */
package com.microblink.capture.licence

import androidx.annotation.Keep
import com.microblink.capture.core.secured.LicenceRight

class Right {
    companion object {
        @Keep
        fun fromIntValue(
            value: Int
        ): LicenceRight? = LicenceRight.values().firstOrNull { it.intValue == value }
    }
}
