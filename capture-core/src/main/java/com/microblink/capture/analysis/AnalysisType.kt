/*
 * Names where a frame came from and maps each source one-to-one onto the PingScanType that pings
 * report. The when covers every entry, so a new entry fails to compile until it is mapped.
 */
package com.microblink.capture.analysis

import com.microblink.capture.core.secured.PingScanType

/**
 * How a frame reached the analyzer: from the capture screen's camera stream, or through the
 * direct API as a single image or as a frame of the app's own stream.
 */
enum class AnalysisType {
    IMAGE_STREAM,
    DIRECT_API,
    DIRECT_API_ON_IMAGE_STREAM
}

/**
 * The scan type that a ping reports for frames analysed this way.
 */
fun AnalysisType.toPingScanType(): PingScanType = when (this) {
    AnalysisType.IMAGE_STREAM -> PingScanType.CaptureUx
    AnalysisType.DIRECT_API -> PingScanType.DirectApiImage
    AnalysisType.DIRECT_API_ON_IMAGE_STREAM -> PingScanType.DirectApiImageStream
}
