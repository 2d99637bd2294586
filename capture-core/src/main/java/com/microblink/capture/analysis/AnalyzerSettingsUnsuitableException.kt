package com.microblink.capture.analysis

/**
 * Thrown by the analyzer when the analyzer settings don't suit the image.
 */
class AnalyzerSettingsUnsuitableException(message: String) : RuntimeException(message)
