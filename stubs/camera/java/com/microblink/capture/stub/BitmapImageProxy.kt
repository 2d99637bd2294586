// A plain stand-in for the camera device, written for tests and tries: under Robolectric there is
// no camera, so a frame is made from a Bitmap that the test or try gives, with a rotation.
package com.microblink.capture.stub

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.nio.ByteBuffer

/** An ImageProxy over an ARGB_8888 [bitmap], as the camera would hand it, turned by [rotationDegrees]. */
class BitmapImageProxy(
    private val bitmap: Bitmap,
    rotationDegrees: Int = 0,
    timestamp: Long = System.nanoTime()
) : ImageProxy {

    init {
        require(bitmap.config == Bitmap.Config.ARGB_8888) { "bitmap must be ARGB_8888" }
    }

    /** True once [close] was called, as the analyzer must do with every frame. */
    var closed = false
        private set

    private var crop = Rect(0, 0, bitmap.width, bitmap.height)

    private val info = FrameInfo(rotationDegrees, timestamp)

    private val plane = object : ImageProxy.PlaneProxy {
        // R, G, B, A bytes per pixel, row after row (RGBA_8888 as a camera plane holds it).
        private val pixels: ByteBuffer = ByteBuffer.allocateDirect(4 * bitmap.width * bitmap.height).also {
            val argb = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(argb, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            for (c in argb) {
                it.put((c shr 16).toByte()).put((c shr 8).toByte()).put(c.toByte()).put((c ushr 24).toByte())
            }
            it.rewind()
        }
        override fun getRowStride() = 4 * bitmap.width
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = pixels
    }

    /**
     * Only the flag is set here, whereas closing a frame from a CameraX camera returns its buffer
     * to the camera, and an analyzer gets no further frames while it holds one unclosed.
     */
    override fun close() {
        closed = true
    }

    override fun getCropRect(): Rect = Rect(crop)

    override fun setCropRect(rect: Rect?) {
        crop = rect?.let { Rect(it) } ?: Rect(0, 0, bitmap.width, bitmap.height)
    }

    override fun getFormat() = ImageFormat.FLEX_RGBA_8888

    override fun getWidth() = bitmap.width

    override fun getHeight() = bitmap.height

    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)

    override fun getImageInfo(): ImageInfo = info

    override fun getImage(): Image? = null

    /**
     * Returns the caller's bitmap itself, while CameraX's toBitmap builds a new bitmap from the
     * image data; drawing on the result changes the caller's bitmap but not the plane, whose
     * pixels were copied when this proxy was made.
     */
    override fun toBitmap(): Bitmap = bitmap

    private class FrameInfo(private val rotation: Int, private val time: Long) : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = time
        override fun getRotationDegrees() = rotation
        override fun getSensorToBufferTransformMatrix() = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) {
            exifBuilder.setOrientationDegrees(rotation)
        }
    }
}
