package com.microblink.capture.settings

import android.os.Parcelable
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import kotlinx.parcelize.Parcelize

/**
 * Describes how document analysis should be configured.
 *
 * @param captureSingleSide true if single side of a document should be captured.
 *  Default: `false`.
 * @param returnTransformedDocumentImage true if document image should be transformed into
 *  standardized version displayed as if it was scanned through a flatbed scanner.
 *  Default: `true`.
 * @param captureStrategy describes how much effort should library make to capture the document.
 *  Default: [CaptureStrategy.Default].
 * @param minimumDocumentDpi specifies the minimum document Dots-Per-Inch that is required for
 *  each document. Can be in range [150, 400]. Default: 230.
 * @param adjustMinimumDocumentDpi specifies if [minimumDocumentDpi] should be adjusted for the
 *  devices which use HQ images. Set this flag to `false` if you want complete control over
 *  minimum document DPI. Default: `true`.
 * @param documentFramingMargin margin that document frame will have when document image is
 *  transformed to canonical form during transformation procedure. Value is in range [0.0, 1.0],
 *  i.e. if the value of 0.1 is provided, full width and height of the document (page) will be
 *  the transformed document width and height plus 10% of the document width and height.
 *  Default: 0.01 (or 1%).
 * @param keepMarginOnTransformedDocumentImage specifies should document canonical image have margin
 *  around the document or margins should be removed. Default: `false`.
 * @param lightingThresholds lighting conditions thresholds.
 * @param blurPolicy policy that determines when document capture is considered blurry.
 * @param glarePolicy policy that determines when document capture is considered to have glare.
 * @param handOcclusionThreshold maximum occlusion by hand as a ratio (from 0.0 to 1.0) of total
 *  camera frame area. If this ratio is exceeded, frame will be considered as "hand occluded".
 *  Default: 0.05.
 * @param tiltPolicy policy that determines when document is considered tilted.
 */
@Parcelize
data class AnalyzerSettings(
    val captureSingleSide: Boolean = false,
    val returnTransformedDocumentImage: Boolean = true,
    val captureStrategy: CaptureStrategy = CaptureStrategy.Default,
    @IntRange(from = 150, to = 400) val minimumDocumentDpi: Int = 230,
    val adjustMinimumDocumentDpi: Boolean = true,
    @FloatRange(from = 0.0, to = 1.0) val documentFramingMargin: Float = 0.01f,
    val keepMarginOnTransformedDocumentImage: Boolean = false,
    val lightingThresholds: LightingThresholds = LightingThresholds(),
    val blurPolicy: BlurPolicy = BlurPolicy.Normal,
    val glarePolicy: GlarePolicy = GlarePolicy.Normal,
    @FloatRange(from = 0.0, to = 1.0) val handOcclusionThreshold: Float = 0.05f,
    val tiltPolicy: TiltPolicy = TiltPolicy.Normal
) : Parcelable
