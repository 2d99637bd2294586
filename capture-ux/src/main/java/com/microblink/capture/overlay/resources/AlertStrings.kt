package com.microblink.capture.overlay.resources

import android.os.Parcelable

import androidx.annotation.StringRes

import com.microblink.capture.ux.R

import kotlinx.parcelize.Parcelize

/**
 * Class that contains string resource IDs that
 * are used by the alert dialog UX.
 *
 * @property errorDialogMessageScanningUnavailable String displayed in dialog with message that
 *                                                 scanning is not currently available.
 * @property errorDialogMessageCheckInternet String displayed in dialog with message that
 *                                          the internet connection should be checked.
 * @property errorDialogMessageNetworkCommunicationError String displayed in dialog with message that
 *                                                      a network communication error occurred.
 * @property errorDialogButtonText String displayed on dialog button.
 */
@Parcelize
data class AlertStrings(
    @StringRes val errorDialogMessageScanningUnavailable: Int = R.string.mb_capture_error_dialog_message_scanning_unavailable,
    @StringRes val errorDialogMessageCheckInternet: Int = R.string.mb_capture_error_dialog_message_check_internet,
    @StringRes val errorDialogMessageNetworkCommunicationError: Int = R.string.mb_capture_error_dialog_message_network_error,
    @StringRes val errorDialogButtonText: Int = R.string.mb_capture_close
) : Parcelable
