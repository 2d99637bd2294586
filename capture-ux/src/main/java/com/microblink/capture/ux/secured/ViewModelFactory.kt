/*
 * Creates CaptureViewModel with a Handler on the activity's main looper; invoke returns this same
 * factory object each time.
 */
package com.microblink.capture.ux.secured

import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the capture screen's CaptureViewModel; it is also its own producer, as ViewModelLazy takes.
 */
internal class ViewModelFactory(
    private val activity: AppCompatActivity
) : ViewModelProvider.Factory, () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = this

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts CaptureViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException, so the unchecked cast below holds.
        require(modelClass.isAssignableFrom(CaptureViewModel::class.java)) { "Unknown view model $modelClass" }
        return CaptureViewModel(Handler(activity.mainLooper)) as T
    }
}
