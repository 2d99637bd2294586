/*
 * Returns the activity's ViewModelStore on each call, so the view model lives in that store and
 * survives the activity's configuration changes.
 */
package com.microblink.capture.ux.secured

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelStore

/**
 * The activity's view model store, so the activity and its overlay share one CaptureViewModel.
 */
internal class ViewModelStoreProvider(
    private val activity: AppCompatActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
