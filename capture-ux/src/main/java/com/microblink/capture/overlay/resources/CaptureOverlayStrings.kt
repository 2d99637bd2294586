package com.microblink.capture.overlay.resources

import android.os.Parcelable
import androidx.annotation.StringRes
import com.microblink.capture.ux.R
import kotlinx.parcelize.Parcelize

/**
 * Container for all the texts used in the capture overlay and its subviews.
 *
 * @property flashlightWarning string used in the flashlight warning message.
 * @property helpTooltip string used in help button tooltip
 * @property onboardingStrings container for strings used in various onboarding components
 * @property instructionsStrings container for strings used in Instructions view
 * @property alertStrings container of strings to be used in Alerts
 */
@Parcelize
data class CaptureOverlayStrings(
    @StringRes val flashlightWarning: Int = R.string.mb_capture_flashlight_warning_message,
    @StringRes val helpTooltip: Int = R.string.mb_capture_onboarding_tooltip,
    val onboardingStrings: OnboardingStrings = OnboardingStrings(),
    val instructionsStrings: InstructionsStrings = InstructionsStrings(),
    val alertStrings: AlertStrings = AlertStrings()
) : Parcelable
