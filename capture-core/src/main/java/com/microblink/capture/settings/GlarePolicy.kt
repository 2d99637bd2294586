/*
 * Its only entry, Normal, reaches the engine as ordinal 0.
 */
package com.microblink.capture.settings

/**
 * Decides when a capture counts as having glare. Sent to the engine by ordinal.
 */
enum class GlarePolicy {
    Normal
}
