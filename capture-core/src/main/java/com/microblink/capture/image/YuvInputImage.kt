/*
 * Wraps a YUV android.media.Image as an InputImage by passing its three planes' buffers and
 * strides to native code, which returns a handle held in nativePtr. The handle serves
 * getNativeInputImage until dispose() releases it. After that, both of those calls throw
 * IllegalStateException, and finalize releases the handle only if it is still held.
 */
package com.microblink.capture.image

import android.graphics.Rect
import android.media.Image
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.core.secured.RotationCodes
import com.microblink.capture.core.secured.SequenceUtils
import java.nio.ByteBuffer

internal class YuvInputImage(
        private val image: Image,
        private val imageRotation: ImageRotation,
        cropRect: Rect
): InputImage {

    private var nativePtr: Long?

    init {
        NativeLibraryLoader.throwIfLoadFailed()
        nativePtr = run {
            // Planes 0, 1 and 2 are passed as Y, U and V, each with its own row and pixel stride,
            // because an Image's planes may be padded or interleaved. The crop is given as
            // fractions of the image size, so a left edge of 320 on a 640-wide image gives roiX
            // 0.5.
            nativeInit(
                    image.width,
                    image.height,
                    SequenceUtils.decrementIndex(RotationCodes.code(getImageRotation())),
                    cropRect.left.toFloat() / image.width,
                    cropRect.top.toFloat() / image.height,
                    (cropRect.right - cropRect.left).toFloat() / image.width,
                    (cropRect.bottom - cropRect.top).toFloat() / image.height,
                    image.planes[0].buffer,
                    image.planes[0].rowStride,
                    image.planes[0].pixelStride,
                    image.planes[1].buffer,
                    image.planes[1].rowStride,
                    image.planes[1].pixelStride,
                    image.planes[2].buffer,
                    image.planes[2].rowStride,
                    image.planes[2].pixelStride
            )
        }
    }

    private external fun nativeInit(
            width: Int,
            height: Int,
            imageOrientation: Int,
            roiX: Float,
            roiY: Float,
            roiWidth: Float,
            roiHeight: Float,
            yBuffer: ByteBuffer,
            yBufferRowStride: Int,
            yBufferPixelStride: Int,
            uBuffer: ByteBuffer,
            uBufferRowStride: Int,
            uBufferPixelStride: Int,
            vBuffer: ByteBuffer,
            vBufferRowStride : Int,
            vBufferPixelStride: Int
    ): Long

    private external fun nativeDispose(nativePtr: Long)

    override fun getWidth(): Int {
        return image.width
    }

    override fun getHeight(): Int {
        return image.height
    }

    override fun getNativeInputImage(): Long {
        return nativePtr ?: throw IllegalStateException("Cannot use disposed image!")
    }

    protected fun finalize() {
        if (nativePtr != null) {
            dispose()
        }
    }

    /**
     * Clearing nativePtr after nativeDispose makes a second dispose() throw instead of freeing the
     * same handle twice.
     */
    override fun dispose() {
        val ptr = nativePtr ?: throw IllegalStateException("Cannot dispose already disposed image!")
        nativeDispose(ptr)
        this.nativePtr = null
    }

    override fun getImageRotation(): ImageRotation {
        return imageRotation
    }
}
