package com.microblink.capture.overlay.resources

import android.os.Parcelable
import androidx.annotation.StringRes
import com.microblink.capture.ux.R
import kotlinx.parcelize.Parcelize

/**
 * Fields hold string resource IDs, not text, so each must be resolved through a Context; defaults
 * point at bundled strings. Parcelize lets the whole set travel in a Bundle or Intent extra. The
 * introduction done button reuses the onboarding done resource by default. As a data class with
 * IntArray fields, equality compares the title and message arrays by reference, not content.
 */
@Parcelize
data class OnboardingStrings(
    /**
     * String resource ID indicating button text for skip button in onboarding view.
     */
    @StringRes val onboardingSkipButtonText: Int = R.string.mb_capture_btn_skip,

    /**
     * String resource ID indicating button text for back button in onboarding view.
     */
    @StringRes val onboardingBackButtonText: Int = R.string.mb_capture_btn_back,

    /**
     * String resource ID indicating button text for next button in onboarding view.
     */
    @StringRes val onboardingNextButtonText: Int = R.string.mb_capture_btn_next,

    /**
     * String resource ID indicating button text for done button in onboarding view.
     */
    @StringRes val onboardingDoneButtonText: Int = R.string.mb_capture_btn_done,

    /**
     * Array of string resource IDs for titles on pages in onboarding screen.
     */
    @StringRes val onboardingTitles: IntArray = intArrayOf(
        R.string.mb_capture_onboarding_title1,
        R.string.mb_capture_onboarding_title2,
        R.string.mb_capture_onboarding_title3
    ),

    /**
     * Array of string resource IDs for messages on pages in onboarding screen.
     */
    @StringRes val onboardingMessages: IntArray = intArrayOf(
        R.string.mb_capture_onboarding_msg1,
        R.string.mb_capture_onboarding_msg2,
        R.string.mb_capture_onboarding_msg3
    ),

    /**
     *  String resource ID indicating title of introduction dialog shown before starting the
     *  scan (with intro) activity.
     */
    @StringRes val introductionDialogTitle: Int = R.string.mb_capture_introduction_dialog_title,

    /**
     *  String resource ID indicating message of introduction dialog shown before starting the
     *  scan (with intro) activity.
     */
    @StringRes val introductionDialogMessage: Int = R.string.mb_capture_introduction_dialog_message,

    /**
     *  String resource ID indicating done button text of introduction dialog shown before starting the
     *  scan (with intro) activity.
     */
    @StringRes val introductionDoneButtonText: Int = R.string.mb_capture_btn_done,
) : Parcelable
