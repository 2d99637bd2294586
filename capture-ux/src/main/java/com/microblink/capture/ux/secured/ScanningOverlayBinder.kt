/*
 * The single property through which CameraFragment's host hands over its overlay.
 */
package com.microblink.capture.ux.secured

/**
 * Implemented by the activity or parent fragment hosting CameraFragment, which takes its overlay
 * from here.
 */
interface ScanningOverlayBinder {
    val scanningOverlay: ScanningOverlay
}
