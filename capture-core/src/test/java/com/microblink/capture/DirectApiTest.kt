/*
 * Drives AnalyzerRunner with generated frames. It covers the frame status for each pixel pattern,
 * two-side and single-side captures, finishSideCapture, reset and terminate, and settings that
 * read back or are refused. Every test starts from an unlocked EngineStub, default settings and a
 * fresh capture.
 */
package com.microblink.capture

import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.analysis.FrameStatus
import com.microblink.capture.directapi.AnalysisError
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.settings.LightingThresholds
import com.microblink.capture.stub.EngineStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectApiTest {

    /**
     * Runs before every test, so settings and capture state left by one test don't carry into the
     * next.
     */
    @Before
    fun unlock() = startBehindTheCheck()

    /**
     * The cast means an AnalysisError fails the test with ClassCastException instead of comparing
     * statuses.
     */
    private fun status(bitmap: android.graphics.Bitmap) =
        (analyze(Frames.image(bitmap)) as FrameAnalysisResult).frameStatus

    @Test
    fun resultsFollowThePixels() {
        // Uniform frames have no card: level 10 reads as too dark and 250 as too bright, while 120
        // is neither, so no document is found.
        assertEquals(FrameStatus.TooDark, status(Frames.uniform(10)))
        assertEquals(FrameStatus.TooBright, status(Frames.uniform(250)))
        assertEquals(FrameStatus.DocumentNotFound, status(Frames.uniform(120)))
        // A centred card spanning 10% of each side is too far away, and one leaving only a 2%
        // border is too close. A card touching the left edge is only partly visible.
        assertEquals(FrameStatus.DocumentTooFar, status(Frames.bitmap(left = 0.45f, top = 0.45f, right = 0.55f, bottom = 0.55f)))
        assertEquals(FrameStatus.DocumentTooClose, status(Frames.bitmap(left = 0.02f, top = 0.02f, right = 0.98f, bottom = 0.98f)))
        assertEquals(FrameStatus.DocumentPartiallyVisible, status(Frames.bitmap(left = 0f, right = 0.5f)))
        // The default card spans 60% of the width and 50% of the height. It reads as DocumentOk on
        // the first frame, while the first side is still in progress.
        val good = analyze(Frames.image(Frames.card())) as FrameAnalysisResult
        assertEquals(FrameAnalysisResult(CaptureState.FirstSideCaptureInProgress, FrameStatus.DocumentOk), good)
    }

    @Test
    fun goodFramesCaptureBothSidesAndTheResultHoldsTheirImages() {
        captureUntil(CaptureState.SideCaptured)
        assertNotNull(AnalyzerRunner.result.firstSideImage)
        assertNull(AnalyzerRunner.result.secondSideImage)
        // Once the first side is captured, even a frame with no document reports that the second
        // side is in progress.
        assertEquals(CaptureState.SecondSideCaptureInProgress,
            (analyze(Frames.image(Frames.uniform(120))) as FrameAnalysisResult).captureState)

        captureUntil(CaptureState.DocumentCaptured)
        // Detaching moves the images into the returned result, so the runner's own result is empty
        // afterwards.
        val detached = AnalyzerRunner.detachResult()
        val first = detached.firstSideImage!!
        assertTrue(first.width > 0 && first.height > 0)
        assertNotNull(detached.secondSideImage)
        assertNull(AnalyzerRunner.result.firstSideImage)
    }

    @Test
    fun captureSingleSideEndsAfterTheFirstSide() {
        // With captureSingleSide set before the capture, DocumentCaptured follows a single side
        // and no second image exists.
        AnalyzerRunner.settings = AnalyzerSettings(captureSingleSide = true)

        captureUntil(CaptureState.DocumentCaptured)
        assertNotNull(AnalyzerRunner.result.firstSideImage)
        assertNull(AnalyzerRunner.result.secondSideImage)
    }

    @Test
    fun finishSideCaptureEndsTheDocumentOnlyOnceASideIsCaptured() {
        // Before any side is captured, finishSideCapture returns false.
        assertFalse(AnalyzerRunner.finishSideCapture())

        captureUntil(CaptureState.SideCaptured)
        // After a side is captured it returns true, and the next frame reports DocumentCaptured
        // without a second side image.
        assertTrue(AnalyzerRunner.finishSideCapture())
        assertEquals(CaptureState.DocumentCaptured,
            (analyze(Frames.image(Frames.card())) as FrameAnalysisResult).captureState)
        assertNull(AnalyzerRunner.result.secondSideImage)
    }

    @Test
    fun resetAndTerminateStartTheCaptureAgain() {
        captureUntil(CaptureState.SideCaptured)
        // reset drops the captured image and starts again at the first side, without a new licence
        // check.
        AnalyzerRunner.reset()
        assertNull(AnalyzerRunner.result.firstSideImage)
        assertEquals(CaptureState.FirstSideCaptureInProgress,
            (analyze(Frames.image(Frames.card())) as FrameAnalysisResult).captureState)

        // terminate drops the initialization: the next analysis initializes again and meets the
        // licence check anew
        AnalyzerRunner.terminate()
        EngineStub.lock()
        assertEquals(AnalysisError.INVALID_LICENSE_KEY, analyze(Frames.image(Frames.card())))
    }

    @Test
    fun settingsReadBackAndUnsuitableOnesAreReported() {
        val settings = AnalyzerSettings(
            captureSingleSide = true, returnTransformedDocumentImage = false, minimumDocumentDpi = 400,
            adjustMinimumDocumentDpi = false, documentFramingMargin = 0.2f,
            keepMarginOnTransformedDocumentImage = true, lightingThresholds = LightingThresholds(0.5f, 0.7f),
            handOcclusionThreshold = 0.3f
        )
        AnalyzerRunner.settings = settings
        assertEquals(settings, AnalyzerRunner.settings)

        // These settings with a 320x240 frame end in ANALYZER_SETTINGS_UNSUITABLE instead of a
        // result.
        assertEquals(AnalysisError.ANALYZER_SETTINGS_UNSUITABLE, analyze(Frames.image(Frames.bitmap(320, 240))))
    }
}
