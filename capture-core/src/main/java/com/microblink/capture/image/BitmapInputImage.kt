/*
 * Wraps an ARGB_8888 Bitmap as an InputImage by creating a native image handle in the constructor
 * and holding it in nativePtr until dispose() releases it. Width, height and rotation are answered
 * on the Kotlin side. Analysis code reads the handle through getNativeInputImage, which throws
 * once the image is disposed.
 */
package com.microblink.capture.image

import android.graphics.Bitmap
import android.graphics.Rect
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.core.secured.RotationCodes
import com.microblink.capture.core.secured.SequenceUtils

internal class BitmapInputImage(
        private val bitmap: Bitmap,
        private val imageRotation: ImageRotation,
        cropRect: Rect): InputImage {

    private var nativePtr: Long?

    init {
        NativeLibraryLoader.throwIfLoadFailed()
       if (bitmap.config != Bitmap.Config.ARGB_8888) {
           throw IllegalArgumentException("Bitmap must be in ARGB_8888 config!")
       }
        // The crop rectangle is passed as fractions of the bitmap size. For example, a rect from
        // 100,50 to 500,350 on a 1000x500 bitmap gives 0.1, 0.1, 0.4, 0.6.
        nativePtr = nativeInit(
                bitmap,
                SequenceUtils.decrementIndex(RotationCodes.code(getImageRotation())),
                cropRect.left.toFloat() / bitmap.width,
                cropRect.top.toFloat() / bitmap.height,
                (cropRect.right - cropRect.left).toFloat() / bitmap.width,
                (cropRect.bottom - cropRect.top).toFloat() / bitmap.height)
    }

    private external fun nativeInit(
            bitmap: Bitmap,
            orientationCode: Int,
            roiX: Float,
            roiY: Float,
            roiW: Float,
            roiH: Float): Long

    private external fun nativeDispose(nativePtr: Long)

    override fun getWidth(): Int {
        return bitmap.width
    }

    override fun getHeight(): Int {
        return bitmap.height
    }

    override fun getNativeInputImage(): Long {
        return nativePtr ?: throw IllegalStateException("Cannot use disposed image!")
    }

    /**
     * The handle is released at garbage collection only if dispose() has not already run, so this
     * path never triggers the double-dispose exception.
     */
    protected fun finalize() {
        if (nativePtr != null) {
            dispose()
        }
    }

    override fun dispose() {
        val ptr = nativePtr ?: throw IllegalStateException("Cannot dispose already disposed image!")
        nativeDispose(ptr)
        this.nativePtr = null
    }

    override fun getImageRotation(): ImageRotation {
        return imageRotation
    }
}
