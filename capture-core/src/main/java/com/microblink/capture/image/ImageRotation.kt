package com.microblink.capture.image

import android.util.Log

/**
 * Represents image rotation degrees.
 */
enum class ImageRotation {
    ROTATION_0,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    companion object {
        /**
         * Returns image rotation that represents given `rotationDegrees`.
         *
         * If given degrees are not equal either to `0`, `90`, `180`
         * or `270`, then fallback is [.ROTATION_90] rotation.
         *
         * @param rotationDegrees
         * rotation degrees.
         * @return rotation that represents given `rotationDegrees`.
         */
        fun fromDegreesInt(rotationDegrees: Int): ImageRotation {
            // Only the four exact values match. Equivalent angles such as 360 or -90 also fall
            // back to ROTATION_90 and are not normalized.
            return when (rotationDegrees) {
                0 -> ROTATION_0
                90 -> ROTATION_90
                180 -> ROTATION_180
                270 -> ROTATION_270
                else -> {
                    Log.e("ImageRotation", "Rotation degrees $rotationDegrees is not supported, fallback to 90.")
                    ROTATION_90
                }
            }
        }
    }
}
