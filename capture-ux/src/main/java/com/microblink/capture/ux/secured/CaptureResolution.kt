/*
 * Maps the public CameraSettings resolution onto the sizes used in the camera resolution request.
 */
package com.microblink.capture.ux.secured

import android.util.Size
import com.microblink.capture.settings.CameraSettings

/**
 * Camera resolution asked for; RESOLUTION_DEFAULT leaves the choice to CameraX.
 */
internal enum class CaptureResolution(private val width: Int, private val height: Int) {
    /**
     * toSize gives Size(0, 0) here; from never returns this value.
     */
    RESOLUTION_DEFAULT(0, 0),
    RESOLUTION_1080_P(1920, 1080),
    RESOLUTION_2160_P(3840, 2160),
    RESOLUTION_4320_P(7680, 4320);

    fun toSize(): Size = Size(width, height)

    companion object {
        // The when must be exhaustive over CameraSettings.Resolution, so a new value there fails
        // to compile until it is mapped.
        fun from(resolution: CameraSettings.Resolution): CaptureResolution = when (resolution) {
            CameraSettings.Resolution.RESOLUTION_1080_P -> RESOLUTION_1080_P
            CameraSettings.Resolution.RESOLUTION_2160_P -> RESOLUTION_2160_P
            CameraSettings.Resolution.RESOLUTION_4320_P -> RESOLUTION_4320_P
        }
    }
}
