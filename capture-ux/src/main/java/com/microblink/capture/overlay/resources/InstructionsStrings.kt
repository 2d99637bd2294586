package com.microblink.capture.overlay.resources

import android.os.Parcelable
import androidx.annotation.StringRes
import com.microblink.capture.ux.R
import kotlinx.parcelize.Parcelize

/**
 * Container for all the instruction strings that can be shown via Instructions View in the CaptureOverlay.
 *
 * @property scanFrontSide Instruction string shown when user is asked to scan front side of the document.
 * @property scanBackSide Instruction string shown when user is asked to scan back side of the document.
 * @property flipDocument Instruction string shown when user is asked to flip the document.
 * @property rotateDocument Instruction string shown when user is asked to rotate the document.
 * @property rotateDocumentShort Shorter instruction string shown when user is asked to rotate the document.
 * @property moveFarther Instruction string shown when user is asked to move farther from the document.
 * @property moveCloser Instruction string shown when user is asked to move closer to the document.
 * @property keepDocumentVisible Instruction string shown when user is asked to keep document fully visible.
 * @property alignDocument Instruction string shown when user is asked to align the document.
 * @property increaseLightingIntensity Instruction string shown for low lighting conditions.
 * @property decreaseLightingIntensity Instruction string shown for high lighting conditions.
 * @property eliminateBlur Instruction string shown when the image is blurry.
 * @property eliminateGlare Instruction string shown for glare on a document.
 */
@Parcelize
data class InstructionsStrings(
    @StringRes val scanFrontSide: Int = R.string.mb_capture_reticle_status_sensing_front,
    @StringRes val scanBackSide: Int = R.string.mb_capture_reticle_status_sensing_back,
    @StringRes val flipDocument: Int = R.string.mb_capture_reticle_status_flip_document,
    @StringRes val rotateDocument: Int = R.string.mb_capture_reticle_status_rotate_document,
    @StringRes val rotateDocumentShort: Int =
        R.string.mb_capture_reticle_status_rotate_document_short,
    @StringRes val moveFarther: Int = R.string.mb_capture_reticle_status_move_farther,
    @StringRes val moveCloser: Int = R.string.mb_capture_reticle_status_move_closer,
    @StringRes val keepDocumentVisible: Int =
        R.string.mb_capture_reticle_status_keep_fully_visible,
    @StringRes val alignDocument: Int = R.string.mb_capture_reticle_status_align_document,
    @StringRes val increaseLightingIntensity: Int =
        R.string.mb_capture_reticle_status_increase_lighting_intensity,
    @StringRes val decreaseLightingIntensity: Int =
        R.string.mb_capture_reticle_status_decrease_lighting_intensity,
    @StringRes val eliminateBlur: Int = R.string.mb_capture_reticle_status_eliminate_blur,
    @StringRes val eliminateGlare: Int = R.string.mb_capture_reticle_status_eliminate_glare
) : Parcelable
