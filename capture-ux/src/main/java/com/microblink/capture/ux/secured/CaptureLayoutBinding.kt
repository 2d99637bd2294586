package com.microblink.capture.ux.secured

import android.widget.LinearLayout

/**
 * Binding of mb_capture_activity_capture: its root holds the camera fragment.
 */
internal class CaptureLayoutBinding(val root: LinearLayout)
