/*
 * Bundles all options for one capture session into a single Parcelable. It is written into an
 * Intent and read back under one private key. saveToIntent and loadFromIntent share that key, so
 * changing it affects both sides.
 */
package com.microblink.capture.settings

import android.content.Intent
import android.os.Parcelable
import androidx.annotation.StyleRes
import androidx.core.os.BundleCompat
import com.microblink.capture.overlay.resources.CaptureOverlayStrings
import kotlinx.parcelize.Parcelize

@Parcelize
data class CaptureSettings(
    val analyzerSettings: AnalyzerSettings = AnalyzerSettings(),
    val uxSettings: UxSettings = UxSettings(),
    val cameraSettings: CameraSettings = CameraSettings(),
    val filterSettings: FilterSettings? = null,
    val strings: CaptureOverlayStrings = CaptureOverlayStrings(),
    @StyleRes val style: Int? = null,
    @StyleRes val activityTheme: Int? = null
) : Parcelable {

    internal fun saveToIntent(intent: Intent) {
        intent.putExtra(INTENT_EXTRAS_CAPTURE_SETTINGS, this)
    }

    companion object {
        private const val INTENT_EXTRAS_CAPTURE_SETTINGS = "MbCaptureSettings"
        /**
         * Throws IllegalStateException when the Intent has no extras or no CaptureSettings under
         * the key. BundleCompat handles the API-level difference in typed getParcelable.
         */
        internal fun loadFromIntent(intent: Intent): CaptureSettings {
            return intent.extras?.let {
                BundleCompat.getParcelable(it, INTENT_EXTRAS_CAPTURE_SETTINGS, CaptureSettings::class.java)
            } ?: throw IllegalStateException("Intent does not contain expected CaptureSettings!")
        }
    }
}
