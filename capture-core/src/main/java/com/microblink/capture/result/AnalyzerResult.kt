/*
 * Side images are fetched from native code on every read and never cached, so a result tied to the
 * analyzer follows its state. DirectApiTest sees firstSideImage become null after reset and after
 * the result is detached.
 */
package com.microblink.capture.result

import android.graphics.Bitmap
import com.microblink.capture.Analyzer

/**
 * What a capture returns: the image of each captured side, read from the engine's result.
 *
 * A result from [Analyzer.getResult] reads the analyzer's own state and keeps that analyzer
 * alive; a detached one (no analyzer) owns its native state and frees it when collected.
 */
class AnalyzerResult internal constructor(
    private val nativeHandle: Long,
    private val analyzer: Analyzer?
) {
    /**
     * Image of the first captured side, or null while it is not captured.
     */
    val firstSideImage: Bitmap?
        get() = nativeGetSideImage(nativeHandle, 0)

    /**
     * Image of the second captured side, or null while it is not captured.
     */
    val secondSideImage: Bitmap?
        get() = nativeGetSideImage(nativeHandle, 1)

    protected fun finalize() {
        if (analyzer == null) {
            nativeDestroy(nativeHandle)
        }
    }

    /**
     * Side 0 is the first captured side and side 1 the second, as the two getters pass them.
     */
    private external fun nativeGetSideImage(nativeHandle: Long, side: Int): Bitmap?

    private external fun nativeDestroy(nativeHandle: Long)
}
