/*
 * Turns CaptureSettings into an Intent that starts CaptureActivity, then maps the activity's
 * result code back into a CaptureResult. The settings travel in the Intent extras. On success the
 * analyzer result is read from the shared CaptureResultHolder rather than from the returned
 * Intent. Failures arrive as a serializable CancelReason extra.
 */
package com.microblink.capture.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.microblink.capture.CaptureActivity
import com.microblink.capture.result.CaptureResult
import com.microblink.capture.settings.CaptureSettings

class MbCapture : ActivityResultContract<CaptureSettings, CaptureResult>() {

    override fun createIntent(context: Context, input: CaptureSettings): Intent {
        val intent = Intent(context, CaptureActivity::class.java)
        input.saveToIntent(intent)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): CaptureResult {
        return when (resultCode) {
            Activity.RESULT_OK -> {
                // RESULT_OK alone is not enough: if the holder is still null, the capture is
                // reported as CANCELLED.
                when (val result = CaptureResultHolder.analyzerResult) {
                    null -> CaptureResult(status = CaptureResult.Status.CANCELLED, analyzerResult = null)
                    else -> CaptureResult(status = CaptureResult.Status.DOCUMENT_CAPTURED, analyzerResult = result)
                }
            }

            else -> {
                CaptureResult(
                    status = when (extractCancelReason(intent)) {
                        CancelReason.ERROR_LICENCE_CHECK -> CaptureResult.Status.ERROR_LICENCE_CHECK
                        CancelReason.ERROR_ANALYZER_SETTINGS_UNSUITABLE -> CaptureResult.Status.ERROR_ANALYZER_SETTINGS_UNSUITABLE
                        else -> CaptureResult.Status.CANCELLED
                    },
                    analyzerResult = null
                )
            }
        }
    }

    private fun extractCancelReason(intent: Intent?) : CancelReason {
        // API 33 introduced the typed getSerializableExtra. Older versions use the deprecated call
        // with a safe cast, so a value of another type becomes null. In both paths null falls back
        // to UNKNOWN_ERROR.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(EXTRA_CANCEL_REASON, CancelReason::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getSerializableExtra(EXTRA_CANCEL_REASON) as? CancelReason
        } ?: CancelReason.UNKNOWN_ERROR
    }
    enum class CancelReason {
        USER_REQUESTED,
        ERROR_LICENCE_CHECK,
        ERROR_ANALYZER_SETTINGS_UNSUITABLE,
        UNKNOWN_ERROR
    }

    companion object {
        /**
         * Extra key that extractCancelReason reads the CancelReason from.
         */
        const val EXTRA_CANCEL_REASON = "EXTRA_CANCEL_REASON"
    }
}
