package com.microblink.capture.ux.secured

import com.microblink.capture.settings.CaptureSettings

/**
 * Posted by the activity once the view model has its analyzer settings, filter and settings.
 */
internal data class CaptureStartEvent(val settings: CaptureSettings)
