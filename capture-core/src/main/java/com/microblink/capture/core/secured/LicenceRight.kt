/*
 * Codes come from intValue, not ordinal, so reordering keeps each code.
 */
package com.microblink.capture.core.secured

/**
 * Rights a licence may grant; the engine knows each by its int value.
 */
enum class LicenceRight(val intValue: Int) {
    PING_USED(1),
    RECOGNIZER_ALLOW_PING_PAYLOAD(2)
}
