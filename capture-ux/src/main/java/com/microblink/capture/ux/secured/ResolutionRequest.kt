package com.microblink.capture.ux.secured

import androidx.camera.core.ImageAnalysis

/**
 * What the overlay asks of the camera: a resolution and the analyzer its frames go to.
 */
internal class ResolutionRequest(
    val resolution: CaptureResolution,
    val analyzer: ImageAnalysis.Analyzer
)
