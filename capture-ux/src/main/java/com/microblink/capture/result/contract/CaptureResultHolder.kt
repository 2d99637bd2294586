/*
 * Keeps one nullable AnalyzerResult process-wide for MbCapture.parseResult to read.
 */
package com.microblink.capture.result.contract

import com.microblink.capture.result.AnalyzerResult

object CaptureResultHolder {

    var analyzerResult: AnalyzerResult? = null
}
