/*
 * Adapts the view model's frame info listener to a plain function, passing each frame info on
 * unchanged.
 */
package com.microblink.capture.ux.secured

internal class FrameInfoHandler(
    private val viewModel: CaptureViewModel
) : (FrameInfo) -> Unit {
    override fun invoke(frameInfo: FrameInfo) {
        viewModel.frameInfoListener.onFrameInfo(frameInfo)
    }
}
