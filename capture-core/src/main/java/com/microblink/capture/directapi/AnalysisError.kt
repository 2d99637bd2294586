/*
 * Tests expect LICENSE_LOCKED when the licence server refuses and
 * UNABLE_TO_ACTIVATE_ONLINE_LICENSE once it is closed.
 */
package com.microblink.capture.directapi

/**
 * Why a direct API analysis failed, as given to [FrameAnalysisResultListener.onError].
 */
enum class AnalysisError {
    INVALID_LICENSE_KEY,
    UNABLE_TO_ACTIVATE_ONLINE_LICENSE,
    LICENSE_LOCKED,
    MEMORY_RESERVE_FAILURE,
    MISSING_RESOURCES,
    ANALYZER_SETTINGS_UNSUITABLE,
    UNKNOWN
}
