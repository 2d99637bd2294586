package com.microblink.capture.ux.secured

import androidx.camera.core.ResolutionInfo

/**
 * Resolutions of the bound use cases.
 */
internal data class CameraResolutionInfo(
    val preview: ResolutionInfo,
    val analysis: ResolutionInfo?,
    val capture: ResolutionInfo?
)
