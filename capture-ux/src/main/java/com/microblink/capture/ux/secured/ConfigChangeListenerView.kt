/*
 * Hands each configuration change the view receives to the one listener set through
 * setConfigChangeListener.
 */
package com.microblink.capture.ux.secured

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View

/**
 * An empty view that hands configuration changes (e.g. rotation without recreation) on to its
 * listener.
 */
class ConfigChangeListenerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * There is one listener only, and setting a second one replaces the first.
     */
    private var listener: ((Configuration) -> Unit)? = null

    fun setConfigChangeListener(listener: (Configuration) -> Unit) {
        this.listener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With no listener set, the change is dropped after super has handled it.
        listener?.invoke(newConfig)
    }
}
