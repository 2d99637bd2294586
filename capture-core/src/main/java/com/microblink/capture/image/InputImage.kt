package com.microblink.capture.image

import android.graphics.Bitmap
import android.graphics.Rect
import android.media.Image

/**
 * Input image that can be analyzed by [com.microblink.capture.Analyzer].
 */
interface InputImage {

    /**
     * Both implementations report the full source size, not the crop rectangle.
     */
    fun getWidth(): Int

    fun getHeight(): Int

    fun getImageRotation(): ImageRotation

    /**
     * Throws IllegalStateException once dispose has run.
     */
    fun getNativeInputImage(): Long

    /**
     * A second call throws. An image that is never disposed is released during finalization.
     */
    fun dispose()

    companion object {

        /**
         * Creates input image representation of YUV data from an Android Image class.
         *
         * @param input
         * YUV input image not `null`.
         * @param rotation
         * rotation of `input` image not `null`.
         * @param cropRect
         * a crop rectangle. Can be equal to input image bounds.
         *
         * @return constructed input image not null.
         */
        @JvmStatic
        fun createFromAndroidMediaImage(input: Image, rotation: ImageRotation, cropRect: Rect): InputImage {
            // Throws at once if the native library failed to load or the image has fewer than
            // three planes.
            return YuvInputImage(input, rotation, cropRect)
        }

        /**
         * Creates input image representation of an Android Bitmap class.
         *
         * @param input
         * ARGB_8888 input bitmap not `null`.
         * @param rotation
         * rotation of `input` image not `null`.
         * @param cropRect
         * a crop rectangle. Can be equal to input image bounds.
         *
         * @return constructed input image not null.
         */
        @JvmStatic
        fun createFromBitmap(input: Bitmap, rotation: ImageRotation, cropRect: Rect): InputImage {
            // Throws IllegalArgumentException for any config other than ARGB_8888.
            return BitmapInputImage(input, rotation, cropRect)
        }
    }
}
