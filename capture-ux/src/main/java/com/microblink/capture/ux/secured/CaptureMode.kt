/*
 * Used as cardAnimationState by CaptureViewModel; a captured first side switches it to BACK_SIDE.
 */
package com.microblink.capture.ux.secured

/**
 * Card animation state; [animated] states play the card animation, the others show the card still.
 */
enum class CaptureMode(val animated: Boolean) {
    FRONT_SIDE(true),
    FRONT_SIDE_ALLOW_CLOSE(false),
    BACK_SIDE(true),
    BACK_SIDE_ALLOW_CLOSE(false),
    HIDDEN(false)
}
