package com.microblink.capture.analysis

/**
 * Thrown by the analyzer when the engine can't reserve the memory it needs.
 */
class MemoryReserveFailureException(message: String) : RuntimeException(message)
