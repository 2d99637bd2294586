/*
 * A no-argument producer that returns the activity's default CreationExtras when called, as
 * ViewModelLazy's extras producer expects.
 */
package com.microblink.capture.ux.secured

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The activity's default creation extras.
 */
internal class ViewModelExtrasProvider(
    private val activity: AppCompatActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
