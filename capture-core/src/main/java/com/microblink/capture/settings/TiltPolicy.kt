/*
 * Its only entry, Normal, reaches the engine as ordinal 0.
 */
package com.microblink.capture.settings

/**
 * Decides when a document counts as tilted. Sent to the engine by ordinal.
 */
enum class TiltPolicy {
    Normal
}
