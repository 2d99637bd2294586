package com.microblink.capture.settings

import android.os.Parcelable
import androidx.annotation.FloatRange
import kotlinx.parcelize.Parcelize

/**
 * Lighting conditions thresholds.
 *
 * @param tooDarkThreshold threshold (as a ratio from 0.0 to 1.0) that indicates
 *      lighting conditions that are too dark. Default: 0.99.
 * @param tooBrightThreshold threshold (as a ratio from 0.0 to 1.0) that indicates
 *      lighting conditions that are too bright. Default: 0.99.
 */
@Parcelize
data class LightingThresholds(
    @FloatRange(from = 0.0, to = 1.0) val tooDarkThreshold: Float = 0.99f,
    @FloatRange(from = 0.0, to = 1.0) val tooBrightThreshold: Float = 0.99f
) : Parcelable
