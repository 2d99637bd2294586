package com.microblink.capture.result

/**
 * Result of the Capture API
 * @param status status of the result
 * @param analyzerResult result from Analyzer API, or `null`
 */
data class CaptureResult(
    val status: Status,
    val analyzerResult: AnalyzerResult?
) {
    /**
     * Status of the result
     */
    enum class Status {
        /**
         * Document was captured
         */
        DOCUMENT_CAPTURED,
        /**
         * Capture was cancelled
         */
        CANCELLED,
        /**
         * Licence check error.
         */
        ERROR_LICENCE_CHECK,
        /**
         * Analyzer settings are unsuitable
         */
        ERROR_ANALYZER_SETTINGS_UNSUITABLE
    }
}
