/*
 * Checks how InputImage is built and used. Bitmaps other than ARGB_8888 are rejected, and a
 * disposed image refuses any further use. Crop and rotation change what the engine sees. An
 * android.media.Image in YUV_420_888 is read from its three planes. YuvImage provides such an
 * image with the card drawn in the luma plane and flat chroma.
 */
package com.microblink.capture

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.analysis.FrameStatus
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.image.ImageRotation
import com.microblink.capture.image.InputImage
import com.microblink.capture.settings.AnalyzerSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class InputImageTest {

    @Before
    fun unlock() = startBehindTheCheck()

    @Test
    fun bitmapOtherThanArgb8888IsRejectedAndASecondDisposeThrows() {
        val rgb565 = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565)
        // RGB_565 is refused at creation with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Frames.image(rgb565) }

        val image = Frames.image(Frames.card())
        image.dispose()
        // After dispose the native image can't be fetched, and a second dispose throws as well.
        assertThrows(IllegalStateException::class.java) { image.getNativeInputImage() }
        assertThrows(IllegalStateException::class.java) { image.dispose() }
    }

    @Test
    fun cropAndRotationReachTheEngine() {
        // The crop keeps columns 0 to 99, left of the card that starts at column 128, so no
        // document is found.
        val cropped = Frames.image(Frames.card(), crop = Rect(0, 0, 100, 480))
        assertEquals(FrameStatus.DocumentNotFound, (analyze(cropped) as FrameAnalysisResult).frameStatus)

        AnalyzerRunner.settings = AnalyzerSettings(captureSingleSide = true)
        // Rotated by 90 degrees, the landscape card gives a side image that is taller than it is
        // wide.
        captureUntil(CaptureState.DocumentCaptured) { Frames.image(Frames.card(), ImageRotation.ROTATION_90) }
        val side = AnalyzerRunner.result.firstSideImage!!
        assertTrue("${side.width}x${side.height}", side.width < side.height)
    }

    @Test
    fun androidMediaImageIsReadFromItsThreePlanes() {
        val width = 640
        val height = 480
        // Same layout as Frames.card: luma is 255 in columns 128 to 511 and rows 120 to 359, and
        // 60 everywhere else.
        val luma = ByteArray(width * height) { i ->
            val x = i % width
            val y = i / width
            if (x in 128 until 512 && y in 120 until 360) 255.toByte() else 60
        }
        val image = YuvImage(width, height, luma)

        val input = InputImage.createFromAndroidMediaImage(image, ImageRotation.ROTATION_0, Rect(0, 0, width, height))
        assertEquals(FrameStatus.DocumentOk, (analyze(input) as FrameAnalysisResult).frameStatus)
    }

    private class YuvImage(private val w: Int, private val h: Int, luma: ByteArray) : Image() {
        /**
         * The planes are in Y, U, V order. The chroma planes are half width and half height, so
         * their row stride is w / 2 and they hold w * h / 4 bytes: 320 and 76800 for 640x480.
         */
        private val planes = arrayOf(
            plane(ByteBuffer.allocateDirect(luma.size).put(luma), w),
            plane(chroma(), w / 2),
            plane(chroma(), w / 2)
        )

        /**
         * 128 is zero colour difference in 8-bit chroma, so the frame stays grey-scale.
         */
        private fun chroma() = ByteBuffer.allocateDirect(w * h / 4).put(ByteArray(w * h / 4) { 128.toByte() })

        private fun plane(buffer: ByteBuffer, rowStride: Int) = object : Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            // The puts above leave each buffer's position at its end, so rewind returns it to 0 on
            // every call. The cast is needed because rewind is declared to return Buffer.
            override fun getBuffer(): ByteBuffer = buffer.rewind() as ByteBuffer
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() = Unit
    }
}
