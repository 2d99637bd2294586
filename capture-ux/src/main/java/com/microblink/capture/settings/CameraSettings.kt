/*
 * Carries the requested camera resolution as a Parcelable, defaulting to 2160p, so it can travel
 * inside CaptureSettings.
 */
package com.microblink.capture.settings

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CameraSettings(val resolution: Resolution = Resolution.RESOLUTION_2160_P) : Parcelable {
    enum class Resolution {
        RESOLUTION_1080_P,
        RESOLUTION_2160_P,
        RESOLUTION_4320_P
    }
}
