/*
 * Native code returns these by ordinal, so their order fixes each code's meaning.
 */
package com.microblink.capture

/**
 * Why the native analyzer failed to initialize; the native side returns the ordinal.
 */
enum class AnalyzerInitError {
    LICENCE_NOT_ACTIVATED,
    MISSING_RESOURCES,
    MEMORY_RESERVE_FAILURE
}
