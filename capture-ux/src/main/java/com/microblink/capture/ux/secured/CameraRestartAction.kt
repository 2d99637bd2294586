/*
 * Wraps a camera fragment as a no-argument function that calls the fragment's initCameraProvider
 * when invoked.
 */
package com.microblink.capture.ux.secured

import com.microblink.capture.camera.CameraFragment

internal class CameraRestartAction(
    private val fragment: CameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.initCameraProvider()
    }
}
