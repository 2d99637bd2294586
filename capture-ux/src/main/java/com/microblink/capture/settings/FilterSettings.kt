/*
 * Wraps a CaptureFilter in a Parcelable so it can ride inside CaptureSettings.
 */
package com.microblink.capture.settings

import android.os.Parcelable
import com.microblink.capture.analysis.CaptureFilter
import kotlinx.parcelize.Parcelize

@Parcelize
data class FilterSettings(val captureFilter: CaptureFilter) : Parcelable
