package com.microblink.capture.analysis

/**
 * Thrown by the analyzer when the engine's resources are missing.
 */
class MissingResourcesException(message: String) : RuntimeException(message)
