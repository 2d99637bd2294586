package com.microblink.capture.ux.secured

/**
 * An overlay drawn over the camera preview; the capture screen's is CaptureOverlayController.
 */
interface ScanningOverlay
