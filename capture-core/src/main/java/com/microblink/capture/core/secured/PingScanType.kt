/*
 * Ordinals run 0 to 2 in declaration order; PingClient sends the name.
 */
package com.microblink.capture.core.secured

/**
 * How a pinged document was scanned; the engine takes it by ordinal.
 */
enum class PingScanType {
    CaptureUx,
    DirectApiImage,
    DirectApiImageStream
}
