/*
 * Exposes one Analyzer for the whole process, created by AnalyzerFactory on the first access of
 * any member, and forwards settings, results and lifecycle calls to it. The two analyze entry
 * points differ only in the AnalysisType they pass. Both report through a
 * FrameAnalysisResultListener, with a result via onAnalysisDone or a failure via onError, and do
 * not throw. Every other member calls the analyzer directly, so its exceptions reach the caller.
 */
package com.microblink.capture.directapi

import com.microblink.capture.Analyzer
import com.microblink.capture.analysis.AnalysisType
import com.microblink.capture.analysis.AnalyzerSettingsUnsuitableException
import com.microblink.capture.analysis.MemoryReserveFailureException
import com.microblink.capture.analysis.MissingResourcesException
import com.microblink.capture.core.secured.AnalyzerFactory
import com.microblink.capture.image.InputImage
import com.microblink.capture.licence.exception.InvalidLicenceKeyException
import com.microblink.capture.licence.exception.LicenceLockedException
import com.microblink.capture.licence.exception.RemoteLicenceCheckException
import com.microblink.capture.result.AnalyzerResult
import com.microblink.capture.settings.AnalyzerSettings

object AnalyzerRunner {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls create a single analyzer.
     * If create() throws, nothing is cached and the next access tries again.
     */
    private val analyzerLazy: Lazy<Analyzer> = lazy { AnalyzerFactory.create() }

    private fun analyzeWithListener(image: InputImage,
                                    resultListener: FrameAnalysisResultListener,
                                    type: AnalysisType) {
        try {
            // On first use the analyzer is also created inside this try, so a factory failure goes
            // to onError instead of being thrown.
            val result = analyzerLazy.value.analyze(image, type)
            resultListener.onAnalysisDone(result)
        } catch (exc: Exception) {
            // Licence, memory, resource and settings exceptions each get their own code, and
            // anything else becomes UNKNOWN. The original exception is passed along as well.
            val error = when (exc) {
                is InvalidLicenceKeyException -> AnalysisError.INVALID_LICENSE_KEY
                is RemoteLicenceCheckException -> AnalysisError.UNABLE_TO_ACTIVATE_ONLINE_LICENSE
                is LicenceLockedException -> AnalysisError.LICENSE_LOCKED
                is MemoryReserveFailureException -> AnalysisError.MEMORY_RESERVE_FAILURE
                is MissingResourcesException -> AnalysisError.MISSING_RESOURCES
                is AnalyzerSettingsUnsuitableException -> AnalysisError.ANALYZER_SETTINGS_UNSUITABLE
                else -> AnalysisError.UNKNOWN
            }
            resultListener.onError(error, exc)
        }
    }

    var settings: AnalyzerSettings
        get() {
            return analyzerLazy.value.settings
        }
        set(value) {
            analyzerLazy.value.settings = value
        }

    val result: AnalyzerResult
        get() = analyzerLazy.value.getResult()

    fun analyzeImage(image: InputImage, resultListener: FrameAnalysisResultListener) {
        analyzeWithListener(image, resultListener, AnalysisType.DIRECT_API)
    }

    fun analyzeStreamImage(image: InputImage, resultListener: FrameAnalysisResultListener) {
        analyzeWithListener(image, resultListener, AnalysisType.DIRECT_API_ON_IMAGE_STREAM)
    }

    fun finishSideCapture(): Boolean {
        return analyzerLazy.value.finishSideCapture()
    }

    fun detachResult(): AnalyzerResult {
        return analyzerLazy.value.detachResult()
    }

    fun reset() {
        analyzerLazy.value.reset()
    }

    /**
     * Like every member, this goes through analyzerLazy.value, so calling it before any other use
     * first creates an analyzer.
     */
    fun terminate() {
        analyzerLazy.value.terminate()
    }
}
