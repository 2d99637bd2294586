/*
 * Loads every drawable, colour and text-appearance style that the capture overlay and its dialog,
 * onboarding and introduction screens use, once, when the object is built. The init block wraps
 * the context, the caller's style and MB_capture_overlay_style in an OverlayResources instance
 * over the CaptureOverlay styleable. It reads each attribute into a read-only property with
 * getDrawable, getColor or getStyle, then finishes with cleanup. The properties are fixed after
 * that, so a different style needs a new instance.
 */
package com.microblink.capture.overlay.resources

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes

import com.microblink.capture.ux.R

/**
 * Class containing resources used by the capture overlay
 * and its related classes
 *
 * @param context Context for loading the resources
 */
internal class CaptureOverlayResources(
        context: Context,
        @StyleRes style: Int
) {
    // reticle resources
    val defaultReticleDrawable: Drawable
    /**
     * Each of these vals has no initializer, so Kotlin requires it to be assigned exactly once in
     * init; a new property needs a matching read there.
     */
    val successReticleDrawable: Drawable
    val errorReticleDrawable: Drawable
    @ColorInt val reticleColor: Int

    // button resources
    val torchOnDrawable: Drawable
    val torchOffDrawable: Drawable
    val exitDrawable: Drawable
    val instructionsBackgroundDrawable: Drawable
    @StyleRes val instructionsTextAppearance: Int

    // flashlight warning resources
    val flashlightWarningBackgroundDrawable: Drawable
    @StyleRes val flashlightWarningTextAppearance: Int

    // card resources
    val cardFrontDrawable: Drawable
    val cardBackDrawable: Drawable

    // help tooltip resources
    @StyleRes val helpTooltipTextAppearance: Int
    @ColorInt val helpTooltipColor: Int
    val helpButtonDrawable: Drawable

    // alert dialog resources
    @StyleRes val alertDialogTitleTextAppearance: Int
    @StyleRes val alertDialogMessageTextAppearance: Int
    @StyleRes val alertDialogButtonTextAppearance: Int
    @ColorInt val alertDialogBackgroundColor: Int

    // onboarding resources
    @StyleRes val onboardingTitleTextAppearance: Int
    @StyleRes val onboardingMessageTextAppearance: Int
    @StyleRes val onboardingButtonTextAppearance: Int
    @ColorInt val onboardingBackgroundColor: Int
    /**
     * PageIndicatorView never sets a colour on its paint and only changes its alpha, so this
     * colour reaches the dots only if it is set on that paint elsewhere.
     */
    @ColorInt val pageIndicatorColor: Int

    // introductions resources
    @StyleRes val introductionTitleTextAppearance: Int
    @StyleRes val introductionMessageTextAppearance: Int
    val introductionImage: Drawable
    @ColorInt val introductionBackgroundColor: Int

    init {
        // The caller's style is passed first and MB_capture_overlay_style second, both with the
        // CaptureOverlay styleable whose R.styleable.CaptureOverlay_* indices are used in every
        // read below.
        val r = OverlayResources(
                context,
                style,
                R.style.MB_capture_overlay_style,
                R.styleable.CaptureOverlay
        )

        // Each reticle state gets its own drawable, while reticleColor is a single colour read
        // separately from them.
        defaultReticleDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_reticleDefaultDrawable)
        successReticleDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_reticleSuccessDrawable)
        errorReticleDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_reticleErrorDrawable)
        reticleColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_reticleColor)

        torchOnDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_torchOnDrawable)
        torchOffDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_torchOffDrawable)
        // The value comes from the exitScanDrawable attribute, not from one named exitDrawable.
        exitDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_exitScanDrawable)
        instructionsBackgroundDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_instructionsBackgroundDrawable)
        instructionsTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_instructionsTextAppearance)

        // help
        helpTooltipTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_helpTooltipTextAppearance)
        helpTooltipColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_helpTooltipColor)
        helpButtonDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_helpButtonDrawable)

        flashlightWarningBackgroundDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_flashlightWarningBackgroundDrawable)
        flashlightWarningTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_flashlightWarningTextAppearance)

        // card drawables
        cardFrontDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_cardFrontDrawable)
        cardBackDrawable = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_cardBackDrawable)

        // alert dialog resources
        alertDialogTitleTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_alertDialogTitleTextAppearance)
        alertDialogMessageTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_alertDialogMessageTextAppearance)
        alertDialogButtonTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_alertDialogButtonTextAppearance)
        alertDialogBackgroundColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_alertDialogBackgroundColor)

        // onboarding
        onboardingTitleTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_onboardingTitleTextAppearance)
        onboardingMessageTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_onboardingMessageTextAppearance)
        onboardingButtonTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_onboardingButtonTextAppearance)
        onboardingBackgroundColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_onboardingBackgroundColor)
        // The value comes from the onboardingPageIndicatorColor attribute; the field name drops
        // the onboarding prefix.
        pageIndicatorColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_onboardingPageIndicatorColor)

        // introduction
        introductionTitleTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_introductionTitleTextAppearance)
        introductionMessageTextAppearance = r.getStyle(R.styleable.CaptureOverlay_mb_capture_introductionMessageTextAppearance)
        introductionImage = r.getDrawable(R.styleable.CaptureOverlay_mb_capture_introductionImage)
        introductionBackgroundColor = r.getColor(R.styleable.CaptureOverlay_mb_capture_introductionBackgroundColor)

        // This runs only after the last attribute read, so any new read must go above it and not
        // on an OverlayResources instance that is already cleaned up.
        r.cleanup()
    }
}
