/*
 * Parcelable set of UX toggles and timings, with defaults used for any field left out.
 */
package com.microblink.capture.settings

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UxSettings(
    val showIntroductionDialog: Boolean = false,
    val showOnboardingInfo: Boolean = true,
    val showHelpTooltipTimeIntervalMs: Long = 12000,
    val keepScreenOn: Boolean = true,
    val sideCaptureTimeoutMs: Long? = 15000L
) : Parcelable
