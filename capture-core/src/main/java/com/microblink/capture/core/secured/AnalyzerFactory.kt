/*
 * Each create call returns a new Analyzer; this object caches none.
 */
package com.microblink.capture.core.secured

import com.microblink.capture.Analyzer

/**
 * Builds the analyzer that the direct API shares.
 */
object AnalyzerFactory {
    fun create(): Analyzer = Analyzer()
}
