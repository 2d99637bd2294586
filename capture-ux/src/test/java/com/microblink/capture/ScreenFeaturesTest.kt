/*
 * Robolectric feature tests of the capture screen. Each test drives the screen with synthetic
 * frames, clicks, touches and looper time, then checks views, ui state, dialogs and the returned
 * result. Camera binding is faked with dynamic proxies, and Filter records what the screen asks of
 * a capture filter. Timings are checked on both sides of a threshold, for example at 4900 and at
 * 5100 ms.
 */
package com.microblink.capture

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.ResolutionInfo
import androidx.concurrent.futures.ResolvableFuture
import com.microblink.capture.analysis.CaptureFilterResult
import com.microblink.capture.licence.exception.LicenceLockedException
import com.microblink.capture.overlay.resources.CaptureOverlayStrings
import com.microblink.capture.overlay.resources.InstructionsStrings
import com.microblink.capture.overlay.resources.OnboardingStrings
import com.microblink.capture.result.CaptureResult.Status
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.settings.FilterSettings
import com.microblink.capture.settings.UxSettings
import com.microblink.capture.stub.EngineStub
import com.microblink.capture.ux.R
import com.microblink.capture.ux.secured.CameraResolutionInfo
import com.microblink.capture.ux.secured.CaptureMode
import com.microblink.capture.ux.secured.HapticFeedbackState
import com.microblink.capture.ux.secured.TorchState
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** Guidance, torch, help, errors, onboarding, side timeout, capture filter and customisation on the screen. */
@RunWith(RobolectricTestRunner::class)
class ScreenFeaturesTest {

    /**
     * Filter is one shared object, so its verdict and its record are reset along with the engine
     * lock.
     */
    @After
    fun lock() {
        EngineStub.lock()
        Filter.judge = { CaptureFilterResult.Passed }
        Filter.heard.clear()
    }

    /**
     * Settings that hand the screen the shared Filter.
     */
    private val withFilter = CaptureSettings(filterSettings = FilterSettings(Filter))

    @Test
    fun guidanceFollowsTheFramesAndTheCapturedSides() {
        EngineStub.unlock(app)
        val s = Screen()
        val v = s.views
        val res = s.overlay.styleResources
        val vibrator = shadowOf(s.overlay.vibrator)
        // Checks the status text and the icon by identity at full alpha. It also checks that the
        // sensing and progress views are each either shown and animating or neither.
        fun shows(status: Int, icon: Any, sensing: Boolean = false, progress: Boolean = false) {
            assertEquals(text(status), s.status)
            assertSame(icon, v.reticleIcon.drawable)
            assertEquals(1f, v.reticleIcon.alpha)
            assertEquals(listOf(sensing, sensing, progress, progress), v.run {
                listOf(reticleSensing.shown, reticleSensing.animationEnabled, reticleProgress.shown, reticleProgress.animationEnabled)
            })
        }
        shows(R.string.mb_capture_reticle_status_sensing_front, res.defaultReticleDrawable)
        // A mid-grey frame without a card starts the sensing arcs but keeps the front prompt.
        s.feed(plain(120))
        shows(R.string.mb_capture_reticle_status_sensing_front, res.defaultReticleDrawable, sensing = true)
        // Each faulty frame gets its own hint with the error icon. The small card is 64 by 48
        // pixels (0.45 to 0.55 of 640 by 480), the big one leaves 2 percent borders, and l = 0
        // touches the left edge.
        mapOf(
            plain(10) to R.string.mb_capture_reticle_status_increase_lighting_intensity,
            plain(250) to R.string.mb_capture_reticle_status_decrease_lighting_intensity,
            frame(l = .45f, t = .45f, r = .55f, b = .55f) to R.string.mb_capture_reticle_status_move_closer,
            frame(l = .02f, t = .02f, r = .98f, b = .98f) to R.string.mb_capture_reticle_status_move_farther,
            frame(l = 0f) to R.string.mb_capture_reticle_status_keep_fully_visible
        ).forEach { (bitmap, status) ->
            s.feed(bitmap)
            shows(status, res.errorReticleDrawable)
        }
        // Two good frames show the progress ring; the third frame, fed below, captures the front.
        s.feed(n = 2)
        shows(R.string.mb_capture_reticle_status_sensing_front, res.defaultReticleDrawable, progress = true)

        s.analyze() // the side: drawn at once, its card animation runs at the next idle
        // Before any idle the side already shows: the card state is BACK_SIDE, and the card is
        // visible and not yet turned.
        assertEquals(CaptureMode.BACK_SIDE, s.ui.cardAnimationState)
        assertTrue(v.cardAnimationView.shown)
        assertEquals(0f, v.cardAnimationView.rotation)
        shows(R.string.mb_capture_reticle_status_sensing_back, res.successReticleDrawable)
        // A 100 ms vibration ran, and the haptic state is already back to off.
        assertEquals(100L, vibrator.milliseconds)
        assertEquals(HapticFeedbackState.VIBRATION_OFF, s.ui.hapticFeedbackState)
        idle()
        // the card turned a quarter (portrait) and hid when its animation ended
        assertEquals(90f, v.cardAnimationView.rotation)
        assertFalse(v.cardAnimationView.shown)
        assertEquals(CaptureMode.HIDDEN, s.ui.cardAnimationState)

        // The first back frame shows progress with the default icon again.
        s.feed()
        shows(R.string.mb_capture_reticle_status_sensing_back, res.defaultReticleDrawable, progress = true)
        s.feed(n = 2)
        assertSame(res.successReticleDrawable, v.reticleIcon.drawable)
        // Finishing the back vibrates again, and the recorded duration is now 300 ms.
        assertEquals(300L, vibrator.milliseconds)
        assertEquals(HapticFeedbackState.VIBRATION_OFF, s.ui.hapticFeedbackState)
    }

    @Test
    fun torchSwitchesWithItsWarningAndFollowsTheBoundCamera() {
        val s = Screen()
        val torch = s.views.topButtonBar.torchButton
        val warning = s.views.flashlightWarning
        val res = s.overlay.styleResources
        val enabled = mutableListOf<Boolean>()
        // After binding a camera with a flash unit, the torch can be switched and its off icon is
        // shown.
        s.overlay.onCameraBound(camera(true, enabled), resolution())
        assertSame(res.torchOffDrawable, torch.drawable)
        torch.click()
        assertEquals(TorchState.TORCH_STATE_ON, s.ui.torchState)
        assertSame(res.torchOnDrawable, torch.drawable)
        assertTrue(warning.shown)
        // The warning is still up at 4900 ms and gone at 5100 ms, so it hides after about five
        // seconds.
        idle(4900)
        assertTrue(warning.shown)
        idle(200)
        assertFalse(warning.shown)
        // Switching off and then on shows the warning again; switching off hides it at once.
        torch.click()
        torch.click()
        assertTrue(warning.shown)
        torch.click()
        assertFalse(warning.shown)
        assertSame(res.torchOffDrawable, torch.drawable)
        // The leading false comes before the first click, and each click then adds its own state.
        assertEquals(listOf(false, true, false, true, false), enabled)

        val flashless = Screen()
        flashless.overlay.onCameraBound(camera(false, enabled), resolution())
        // Idles so the flashless binding reaches the view, which hides the button and disables the
        // torch.
        idle()
        assertFalse(flashless.views.topButtonBar.torchButton.shown)
        assertEquals(TorchState.TORCH_STATE_DISABLED, flashless.ui.torchState)
    }

    /**
     * A 640x480 resolution with a full-frame crop and rotation 0, passed as both of the first two
     * arguments.
     */
    private fun resolution() = ResolutionInfo(Size(640, 480), Rect(0, 0, 640, 480), 0).let { CameraResolutionInfo(it, it, null) }

    /** A bound camera, with or without a flash unit, whose torch calls go to [torch]. */
    private fun camera(flash: Boolean, torch: MutableList<Boolean>): Camera {
        // Answers hasFlashUnit with flash and every other call with null.
        val info = proxy<CameraInfo> { name, _ -> flash.takeIf { name == "hasFlashUnit" } }
        // Records each enableTorch argument and returns an unresolved future from every call.
        val control = proxy<CameraControl> { name, args -> if (name == "enableTorch") torch += args!![0] as Boolean; ResolvableFuture.create<Void>() }
        // Gives back the bound camera's info and control, and null for everything else.
        return proxy { name, _ -> mapOf("getCameraInfo" to info, "getCameraControl" to control)[name] }
    }

    /**
     * Builds a dynamic proxy of interface T that routes each call by method name to answer; answer
     * is crossinline because it runs inside the handler lambda.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>?) -> Any?) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T

    @Test
    fun helpTooltipShowsAfterTheIntervalWithoutCaptureAndHidesOnTouch() {
        EngineStub.unlock(app)
        val s = Screen(CaptureSettings(uxSettings = UxSettings(showHelpTooltipTimeIntervalMs = 10_000)))
        val tooltip = s.views.helpTooltip
        idle(8000)
        s.feed(n = 3) // a captured side starts the wait again
        idle(2500)
        // At 10,500 ms, only 2500 ms have passed since the capture at 8000 ms, so the tooltip
        // stays hidden; 10,000 ms more show it.
        assertFalse(tooltip.shown)
        idle(10_000)
        assertTrue(tooltip.shown)
        // Any touch on the root hides the tooltip and clears onboardingTooltipDisplayed.
        s.views.root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle()
        assertFalse(tooltip.shown)
        assertFalse(s.ui.onboardingTooltipDisplayed)

        // Without onboarding info, neither the button nor the tooltip appears, even after 20
        // seconds.
        val noHelp = Screen(CaptureSettings(uxSettings = UxSettings(showOnboardingInfo = false)))
        idle(20_000)
        assertFalse(noHelp.views.onboardingButton.shown)
        assertFalse(noHelp.views.helpTooltip.shown)
    }

    @Test
    fun unrecoverableErrorsShowTheirMessageInOneDialogWhoseButtonEndsTheScreen() {
        // Feeds one frame and expects the newest dialog to be showing the given message while the
        // reticle icon is at alpha 0.
        fun dialog(s: Screen, message: Int): AlertDialog {
            s.feed()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(d.isShowing)
            assertEquals(text(message), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertEquals(0f, s.views.reticleIcon.alpha)
            return d
        }
        // The filter throws each error while judging the frame. OutOfMemoryError and
        // IllegalStateException both read as scanning unavailable, and a locked licence asks to
        // check the internet.
        listOf(
            OutOfMemoryError() to R.string.mb_capture_error_dialog_message_scanning_unavailable,
            IllegalStateException() to R.string.mb_capture_error_dialog_message_scanning_unavailable,
            LicenceLockedException() to R.string.mb_capture_error_dialog_message_check_internet
        ).forEach { (error, message) ->
            Filter.judge = { throw error }
            val s = Screen(withFilter)
            val d = dialog(s, message)
            // Destroying the activity takes the dialog down with it.
            s.controller.pause().stop().destroy()
            assertFalse(d.isShowing)
        }
        // an online licence whose server can't be reached
        EngineStub.unlock(app, online = true)
        val s = Screen()
        val d = dialog(s, R.string.mb_capture_error_dialog_message_network_error)
        // The redraw from the torch click adds no second dialog.
        val shown = ShadowDialog.getShownDialogs().size
        s.views.topButtonBar.torchButton.click()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        // The dialog's button ends the screen as CANCELLED.
        d.getButton(AlertDialog.BUTTON_POSITIVE).click()
        assertFalse(d.isShowing)
        assertTrue(s.activity.isFinishing)
        assertEquals(Status.CANCELLED, s.result().status)
    }

    @Test
    fun introductionAndOnboardingHoldCaptureUntilHidden() {
        // The introduction dialog shows on launch, with the reticle icon at alpha 0.
        val s = Screen(CaptureSettings(uxSettings = UxSettings(showIntroductionDialog = true)))
        val intro = ShadowDialog.getLatestDialog()
        assertTrue(intro.isShowing)
        assertEquals(text(R.string.mb_capture_introduction_dialog_title), intro.findViewById<TextView>(R.id.mb_capture_introduction_title).text.toString())
        assertEquals(0f, s.views.reticleIcon.alpha)
        s.feed() // not analysed: without a licence it would end the screen
        assertFalse(s.activity.isFinishing)
        intro.findViewById<Button>(R.id.mb_capture_introduction_done).click()
        assertFalse(intro.isShowing)

        val o = s.overlay.onboardingOverlay.onboardingViewBinding
        val buttons = o.run { listOf(skipButton, previousButton, nextButton, doneButton) }
        // Asserts that page i is active with exactly the given buttons visible. It then draws the
        // indicator on a canvas that records each circle's radius and alpha.
        fun page(i: Int, vararg shown: Button) {
            assertTrue(o.root.shown)
            assertEquals(i, o.pageIndicator.activePage)
            assertEquals(buttons.map { it in shown }, buttons.map { it.shown })
            // a dot a page, the active one opaque
            val dots = mutableListOf<Pair<Float, Int>>()
            o.pageIndicator.draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { dots += radius to paint.alpha }
            })
            assertTrue(dots.all { it.first > 0 })
            // The inactive dots sit at alpha 60, across three pages.
            assertEquals(List(3) { if (it == i) 255 else 60 }, dots.map { it.second })
        }
        // Opening onboarding hides the sensing arcs, sets the icon to alpha 0 and holds frames, so
        // a fed frame does not end the unlicensed screen.
        s.views.onboardingButton.click()
        page(0, o.skipButton, o.nextButton)
        assertFalse(s.views.reticleSensing.shown)
        assertEquals(0f, s.views.reticleIcon.alpha)
        s.feed()
        assertFalse(s.activity.isFinishing)
        o.skipButton.click()
        assertFalse(o.root.shown)
        // Reopening after skip starts from page 0 again.
        s.views.onboardingButton.click()
        page(0, o.skipButton, o.nextButton)
        o.nextButton.click()
        // Past page 0, skip gives way to back, and on the last page next gives way to done.
        page(1, o.previousButton, o.nextButton)
        o.nextButton.click()
        page(2, o.previousButton, o.doneButton)
        o.previousButton.click()
        page(1, o.previousButton, o.nextButton)
        o.nextButton.click()
        // Done closes the pages and sensing returns. The next frame is analysed again, so the
        // missing licence ends the screen.
        o.doneButton.click()
        assertFalse(o.root.shown)
        assertTrue(s.views.reticleSensing.shown)
        s.feed()
        assertEquals(Status.ERROR_LICENCE_CHECK, s.result().status)
    }

    @Test
    fun sideTimeoutEndsTheSecondSideWithTheFirstOnly() {
        EngineStub.unlock(app)
        // A limit of 5000 ms per side.
        val s = Screen(CaptureSettings(uxSettings = UxSettings(sideCaptureTimeoutMs = 5000)))
        s.feed(plain(120))
        // Even after over 6 seconds on the front, a new frame still does not end the screen.
        idle(6000)
        s.feed(plain(120))
        idle(1000)
        assertFalse(s.activity.isFinishing) // the first side can't be ended early
        s.feed(n = 3)
        // After the front is captured, waiting past the limit and feeding one more frame finishes
        // with the front alone.
        idle(6000)
        s.feed(plain(120))
        idle(1000)
        assertEquals(Status.DOCUMENT_CAPTURED, s.result().status)
        assertNull(s.result().analyzerResult!!.secondSideImage)

        // With a null limit, even 60 seconds on the back do not end the screen.
        val patient = Screen(CaptureSettings(uxSettings = UxSettings(sideCaptureTimeoutMs = null)))
        patient.feed(n = 3)
        idle(60_000)
        patient.feed(plain(120))
        idle(1000)
        assertFalse(patient.activity.isFinishing)
    }

    @Test
    fun captureFilterHoldsTheSideUntilItAcceptsAndHearsEachSideAndTheEnd() {
        EngineStub.unlock(app)
        // Every frame is rejected, with the help string as its message.
        Filter.judge = { CaptureFilterResult.FilteredOut(R.string.mb_capture_help) }
        val s = Screen(withFilter)
        s.feed()
        assertEquals(text(R.string.mb_capture_help), s.status)
        assertSame(s.overlay.styleResources.errorReticleDrawable, s.views.reticleIcon.drawable)
        s.views.topButtonBar.torchButton.click() // drawn again: the message showed once
        assertEquals("", s.status)
        // Three rejected frames do not capture the front.
        s.feed(n = 3)
        // Once the filter passes, three frames capture the front and three more capture the back.
        Filter.judge = { CaptureFilterResult.Passed }
        s.feed(n = 3)
        assertEquals(text(R.string.mb_capture_reticle_status_sensing_back), s.status)
        s.feed(n = 3)
        idle(1000)
        assertEquals(Status.DOCUMENT_CAPTURED, s.result().status)
        // Destroying the screen calls cleanup last.
        s.controller.pause().stop().destroy()
        // FIRST appears 7 times: 1 frame plus 3 rejected frames and 3 passed ones. The back needs
        // only its 3.
        assertEquals(List(7) { "FIRST" } + "captured" + List(3) { "SECOND" } + "captured" + "cleanup", Filter.heard)
    }

    @Test
    fun stringsStyleAndThemeCustomiseTheScreen() {
        val strings = CaptureOverlayStrings(
            flashlightWarning = R.string.mb_capture_torch,
            helpTooltip = R.string.mb_capture_help,
            onboardingStrings = OnboardingStrings(onboardingSkipButtonText = R.string.mb_capture_close),
            instructionsStrings = InstructionsStrings(scanFrontSide = R.string.mb_capture_btn_next)
        )
        // the host app gives the activity its own theme in its manifest: one without colorPrimary
        val light = android.R.style.Theme_Material_Light_NoActionBar
        // Registers the light theme as the activity's manifest theme.
        shadowOf(app.packageManager).addOrUpdateActivity(
            app.packageManager.getActivityInfo(ComponentName(app, CaptureActivity::class.java), 0).apply { theme = light })
        // a style without CaptureOverlay attributes falls back to MB_capture_overlay_style, an
        // activityTheme without colorPrimary to MB_theme_capture (its black window background)
        val s = Screen(CaptureSettings(strings = strings, style = R.style.MB_capture_text_instructions,
            activityTheme = light))
        val v = s.views
        // Each custom string appears in its view: the status, the tooltip, the warning and the
        // skip button.
        assertEquals(
            listOf(R.string.mb_capture_btn_next, R.string.mb_capture_help, R.string.mb_capture_torch, R.string.mb_capture_close).map(::text),
            listOf(s.status, v.helpTooltip.text, v.flashlightWarning.text, s.overlay.onboardingOverlay.onboardingViewBinding.skipButton.text).map { "$it" })
        val res = s.overlay.styleResources
        // Drawables and colours come from the fallback style.
        assertEquals(R.drawable.mb_capture_torch_off, shadowOf(res.torchOffDrawable).createdFromResId)
        assertEquals(app.getColor(R.color.mb_capture_help_tooltip), res.helpTooltipColor)
        // Reads the resolved data of a theme attribute.
        fun Screen.attr(id: Int) = TypedValue().also { activity.theme.resolveAttribute(id, it, true) }.data
        assertEquals(Color.BLACK, s.attr(android.R.attr.windowBackground))
        // A theme that has colorPrimary is kept: its own primary colour resolves, and the window
        // background is not black.
        val themed = Screen(CaptureSettings(activityTheme = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar))
        assertEquals(app.getColor(androidx.appcompat.R.color.primary_material_light), themed.attr(androidx.appcompat.R.attr.colorPrimary))
        assertNotEquals(Color.BLACK, themed.attr(android.R.attr.windowBackground))
    }
}
