/*
 * Its only entry, Default, reaches the engine as ordinal 0.
 */
package com.microblink.capture.settings

/**
 * Decides how much effort the engine makes to capture the document. Sent to the engine by ordinal.
 */
enum class CaptureStrategy {
    Default
}
