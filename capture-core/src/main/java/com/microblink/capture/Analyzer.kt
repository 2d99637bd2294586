/*
 * Wraps a native document-analysis object, reached through one handle, and feeds it camera or
 * still images one at a time. Native setup is deferred to the first analyze call, which needs a
 * licence already set so that CaptureSDK.applicationContext is non-null. Each frame is checked
 * against the current settings, analyzed natively, and on a captured document a signed payload
 * goes to the registered listener, which needs UserIdProvider and ListenerRegistry set up first.
 * The settings property maps each field to its own native getter and setter, and terminate, also
 * reached from finalize, releases native state only after setup succeeded.
 */
package com.microblink.capture

import android.util.Size
import androidx.annotation.RestrictTo
import com.microblink.capture.analysis.AnalysisType
import com.microblink.capture.analysis.AnalyzerSettingsUnsuitableException
import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analysis.FrameAnalysisResult
import com.microblink.capture.analysis.MemoryReserveFailureException
import com.microblink.capture.analysis.MissingResourcesException
import com.microblink.capture.analysis.toPingScanType
import com.microblink.capture.core.secured.CaptureSession
import com.microblink.capture.core.secured.ContextLifecycle
import com.microblink.capture.core.secured.ListenerRegistry
import com.microblink.capture.core.secured.NativeLibraryLoader
import com.microblink.capture.core.secured.SharedInstances
import com.microblink.capture.core.secured.UserIdProvider
import com.microblink.capture.image.InputImage
import com.microblink.capture.licence.LicenceManager
import com.microblink.capture.licence.exception.InvalidLicenceKeyException
import com.microblink.capture.ping.model.SignedPayload
import com.microblink.capture.result.AnalyzerResult
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.settings.BlurPolicy
import com.microblink.capture.settings.CaptureStrategy
import com.microblink.capture.settings.GlarePolicy
import com.microblink.capture.settings.LightingThresholds
import com.microblink.capture.settings.TiltPolicy

/**
 * Analysis result is returned in the form of [AnalyzerResult].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class Analyzer @Throws(Error::class) constructor() {

    /**
     * Property initializers and init blocks run in declaration order, so a failed library load
     * throws here before nativeConstruct is reached.
     */
    init {
        NativeLibraryLoader.throwIfLoadFailed()
    }

    /**
     * Handle to the native object, passed as the first argument of every native call below.
     */
    private val nativeContext: Long = nativeConstruct()
    /**
     * Written only inside synchronized(this); lazyInitialize also reads it outside the lock to
     * skip locking once set.
     */
    private var initialized = false

    fun analyze(
        image: InputImage,
        analysisType: AnalysisType = AnalysisType.IMAGE_STREAM
    ): FrameAnalysisResult {
        // Setup must come before validation, since the native checks run against the initialized
        // object.
        lazyInitialize()
        val size = Size(image.getWidth(), image.getHeight())
        // When the native check returns false, the lambda throws
        // AnalyzerSettingsUnsuitableException instead of producing the usual IllegalStateException
        // message.
        check(nativeValidateSettings(nativeContext, size.width, size.height)) {
            throw AnalyzerSettingsUnsuitableException("Analyzer settings are not suitable for the image resolution.")
        }

        val result = nativeAnalyze(nativeContext, image.getNativeInputImage())
        // Only a finished capture leads to a ping payload; every other state returns the frame
        // result unchanged.
        if (result.captureState == CaptureState.DocumentCaptured) {
            // Throws IllegalStateException if no user id was registered, even though the frame
            // itself was analyzed.
            val userId = checkNotNull(UserIdProvider.userId) {
                "UserIdProvider.setup wasn't called and userId is null."
            }
            val scanType = analysisType.toPingScanType()
            // The scan type crosses JNI as its enum ordinal.
            val payload = nativeBuildPingPayload(nativeContext, userId, scanType.ordinal)
            // A null payload skips the listener entirely, so a missing listener only fails when
            // there is something to send.
            payload?.let {
                val listener = checkNotNull(ListenerRegistry.listener) {
                    "PingManagerProvider.setup wasn't called and pingManager instance is null."
                }

                listener.onPayloadSigned(
                    scanType,
                    it
                )
            }
        }

        return result
    }

    fun getResult(): AnalyzerResult {
        // The native result handle is paired with this analyzer; detachResult pairs its handle
        // with null instead.
        return AnalyzerResult(nativeGetResult(nativeContext), this)
    }

    fun detachResult(): AnalyzerResult {
        val listener = checkNotNull(ListenerRegistry.listener) {
            "PingManagerProvider.setup wasn't called and pingManager instance is null."
        }

        // The listener hears onFailure before the native detach runs; if no listener is
        // registered, the check throws and nothing is detached.
        listener.onFailure()
        return AnalyzerResult(nativeDetachResult(nativeContext), null)
    }

    fun finishSideCapture(): Boolean = nativeFinishSideCapture(nativeContext)

    /**
     * Same order as detachResult: the listener is notified first, and a missing listener stops the
     * native reset from happening.
     */
    fun reset() {
        val listener = checkNotNull(ListenerRegistry.listener) {
            "PingManagerProvider.setup wasn't called and pingManager instance is null."
        }

        listener.onFailure()
        nativeReset(nativeContext)
    }

    /**
     * Each read builds a new AnalyzerSettings from separate native reads, so changing a returned
     * object has no effect until it is assigned back.
     */
    var settings: AnalyzerSettings
        get() {
            // Enum fields come back as ints used to index values(); for example 1 selects the
            // second declared constant, and an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return AnalyzerSettings(
                captureSingleSide = captureSingleSideNativeGet(nativeContext),
                returnTransformedDocumentImage = returnTransformedDocumentImageNativeGet(nativeContext),
                captureStrategy = CaptureStrategy.values()[captureStrategyNativeGet(
                    nativeContext
                )],
                documentFramingMargin = documentFramingMarginNativeGet(nativeContext),
                keepMarginOnTransformedDocumentImage = keepMarginOnTransformedDocumentImageNativeGet(
                    nativeContext
                ),
                minimumDocumentDpi = minimumDocumentDpiNativeGet(nativeContext),
                adjustMinimumDocumentDpi = adjustMinimumDocumentDpiNativeGet(nativeContext),
                lightingThresholds = lightingThresholdsNativeGet(nativeContext).let {
                    // Index 0 is the too-dark threshold and index 1 the too-bright one, matching
                    // the argument order of the setter.
                    LightingThresholds(it[0], it[1])
                },
                blurPolicy = BlurPolicy.values()
                    .get(blurPolicyNativeGet(nativeContext)),
                glarePolicy = GlarePolicy.values()
                    .get(glarePolicyNativeGet(nativeContext)),
                handOcclusionThreshold = handOcclusionThresholdNativeGet(nativeContext),
                tiltPolicy = TiltPolicy.values()
                    .get(tiltPolicyNativeGet(nativeContext))
            )
        }
        set(value) {
            // Fields are pushed one call at a time; if a later call throws, the earlier values
            // stay applied.
            captureSingleSideNativeSet(nativeContext, value.captureSingleSide)
            returnTransformedDocumentImageNativeSet(nativeContext, value.returnTransformedDocumentImage)
            // Enums are stored by ordinal, so reordering constants in these enums changes which
            // native value each one maps to.
            captureStrategyNativeSet(nativeContext, value.captureStrategy.ordinal)
            documentFramingMarginNativeSet(nativeContext, value.documentFramingMargin)
            keepMarginOnTransformedDocumentImageNativeSet(
                nativeContext,
                value.keepMarginOnTransformedDocumentImage
            )
            minimumDocumentDpiNativeSet(nativeContext, value.minimumDocumentDpi)
            adjustMinimumDocumentDpiNativeSet(nativeContext, value.adjustMinimumDocumentDpi)
            lightingThresholdsNativeSet(
                nativeContext,
                value.lightingThresholds.tooDarkThreshold,
                value.lightingThresholds.tooBrightThreshold
            )
            blurPolicyNativeSet(nativeContext, value.blurPolicy.ordinal)
            glarePolicyNativeSet(nativeContext, value.glarePolicy.ordinal)
            handOcclusionThresholdNativeSet(nativeContext, value.handOcclusionThreshold)
            tiltPolicyNativeSet(nativeContext, value.tiltPolicy.ordinal)
        }

    /**
     * Double-checked locking: the outer test avoids the lock on the common path, and the inner
     * test stops two threads from both running native setup.
     */
    private fun lazyInitialize() {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    // Null until one of the CaptureSDK licence setters has stored an application
                    // context.
                    val context = CaptureSDK.applicationContext
                        ?: throw InvalidLicenceKeyException("Please set the license key before using Analyzer.")

                    // The lifecycle object comes from CaptureSession when the licence is online
                    // and from SharedInstances otherwise.
                    val contextLifecycle: ContextLifecycle =
                        if (LicenceManager.isLicenceOnline()) {
                            CaptureSession.instance
                        } else {
                            SharedInstances.con
                        }

                    // Called before native setup, and called again on each retry after a failed
                    // setup.
                    contextLifecycle.stop(context)
                    val status = nativeInitialize(nativeContext, "microblink/capture")
                    if (status != -1) {
                        // any other status is the ordinal of an initialization error
                        check(status >= 0 && status < AnalyzerInitError.values().size)
                        // Being an expression over the enum, this when must name every
                        // AnalyzerInitError constant, so adding one requires a new branch here.
                        throw when (AnalyzerInitError.values()[status]) {
                            AnalyzerInitError.LICENCE_NOT_ACTIVATED ->
                                InvalidLicenceKeyException("License key is not activated.")
                            AnalyzerInitError.MISSING_RESOURCES ->
                                MissingResourcesException("Analyzer resources are missing, check the assets.")
                            AnalyzerInitError.MEMORY_RESERVE_FAILURE ->
                                MemoryReserveFailureException("Cannot acquire required memory.")
                        }
                    }
                    // Reached only on status -1; after a thrown error the flag stays false and the
                    // next analyze runs setup again.
                    initialized = true
                }
            }
        }
    }

    /**
     * Does nothing if setup never succeeded, and a second call is a no-op because the flag is
     * cleared.
     */
    internal fun terminate() {
        synchronized(this) {
            if (initialized) {
                nativeTerminate(nativeContext)
                initialized = false
            }
        }
    }

    @Suppress("unused")
    fun finalize() {
        // Releases native state through terminate when the object is finalized.
        terminate()
    }

    /**
     * Returns the handle stored in nativeContext.
     */
    private external fun nativeConstruct(): Long

    // Returns -1 on successful initialization,
    // otherwise the ordinal of the initialization error.
    private external fun nativeInitialize(nativeContext: Long, assetsPath: String): Int

    private external fun nativeTerminate(nativeContext: Long)

    /**
     * framePtr is the value from InputImage.getNativeInputImage.
     */
    private external fun nativeAnalyze(
        nativeContext: Long,
        framePtr: Long
    ): FrameAnalysisResult

    private external fun nativeValidateSettings(
        nativeContext: Long,
        imageWidth: Int,
        imageHeight: Int
    ): Boolean

    /**
     * Both result calls return a native handle that AnalyzerResult wraps.
     */
    private external fun nativeGetResult(nativeContext: Long): Long

    private external fun nativeDetachResult(nativeContext: Long): Long

    private external fun nativeFinishSideCapture(nativeContext: Long): Boolean

    private external fun nativeReset(nativeContext: Long)

    private external fun captureSingleSideNativeGet(nativeContext: Long): Boolean
    private external fun captureSingleSideNativeSet(
        nativeContext: Long,
        captureSingleSide: Boolean
    )

    private external fun returnTransformedDocumentImageNativeGet(nativeContext: Long): Boolean
    private external fun returnTransformedDocumentImageNativeSet(
        nativeContext: Long,
        returnTransformedDocumentImage: Boolean
    )

    private external fun minimumDocumentDpiNativeGet(nativeContext: Long): Int
    private external fun minimumDocumentDpiNativeSet(nativeContext: Long, minimumDocumentDpi: Int)

    private external fun adjustMinimumDocumentDpiNativeGet(nativeContext: Long): Boolean
    private external fun adjustMinimumDocumentDpiNativeSet(
        nativeContext: Long,
        adjustMinimumDocumentDpi: Boolean
    )

    private external fun captureStrategyNativeGet(nativeContext: Long): Int
    private external fun captureStrategyNativeSet(nativeContext: Long, captureStrategy: Int)

    private external fun documentFramingMarginNativeGet(nativeContext: Long): Float
    private external fun documentFramingMarginNativeSet(nativeContext: Long, documentFramingMargin: Float)

    private external fun keepMarginOnTransformedDocumentImageNativeGet(nativeContext: Long): Boolean
    private external fun keepMarginOnTransformedDocumentImageNativeSet(
        nativeContext: Long,
        keepMarginOnTransformedDocumentImage: Boolean
    )

    /**
     * Expected to hold two floats, read by index in the settings getter.
     */
    private external fun lightingThresholdsNativeGet(nativeContext: Long): FloatArray
    private external fun lightingThresholdsNativeSet(
        nativeContext: Long,
        tooDarkThreshold: Float,
        tooBrightThreshold: Float
    )

    /**
     * Policy values cross JNI as enum ordinals, decoded with values() in the getter.
     */
    private external fun blurPolicyNativeGet(nativeContext: Long): Int
    private external fun blurPolicyNativeSet(nativeContext: Long, blurPolicy: Int)

    private external fun glarePolicyNativeGet(nativeContext: Long): Int
    private external fun glarePolicyNativeSet(nativeContext: Long, glarePolicy: Int)

    private external fun handOcclusionThresholdNativeGet(nativeContext: Long): Float
    private external fun handOcclusionThresholdNativeSet(
        nativeContext: Long,
        handOcclusionThreshold: Float
    )

    private external fun tiltPolicyNativeGet(nativeContext: Long): Int
    private external fun tiltPolicyNativeSet(nativeContext: Long, tiltPolicy: Int)

    /**
     * Returns null when there is no payload to send, in which case analyze skips the listener.
     */
    private external fun nativeBuildPingPayload(
        nativeContext: Long,
        userId: String,
        scanType: Int
    ): SignedPayload?
}
