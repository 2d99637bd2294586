/*
 * In the tests, TORCH_STATE_ON also shows the flashlight warning.
 */
package com.microblink.capture.ux.secured

/**
 * Torch button state; DISABLED hides the button (the camera has no flash unit).
 */
enum class TorchState {
    TORCH_STATE_DISABLED,
    TORCH_STATE_OFF,
    TORCH_STATE_ON
}
