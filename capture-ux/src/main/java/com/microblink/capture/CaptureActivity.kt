package com.microblink.capture

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.R.attr
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import com.microblink.capture.settings.CaptureSettings
import com.microblink.capture.ux.R
import com.microblink.capture.ux.secured.CaptureLayoutBinding
import com.microblink.capture.ux.secured.CaptureOverlayController
import com.microblink.capture.ux.secured.CaptureStartEvent
import com.microblink.capture.ux.secured.CaptureViewModel
import com.microblink.capture.ux.secured.ScanningOverlay
import com.microblink.capture.ux.secured.ScanningOverlayBinder
import com.microblink.capture.ux.secured.ViewModelExtrasProvider
import com.microblink.capture.ux.secured.ViewModelFactory
import com.microblink.capture.ux.secured.ViewModelStoreProvider

/**
 * Activity that runs a capture session and hands its overlay controller to overlay consumers
 * through ScanningOverlayBinder.
 */
internal class CaptureActivity : AppCompatActivity(), ScanningOverlayBinder {

    private val overlayController = CaptureOverlayController()

    /**
     * Exposes the overlay controller of this activity
     */
    override val scanningOverlay: ScanningOverlay
        get() = overlayController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // load settings from intent
        val settings = CaptureSettings.loadFromIntent(intent)

        // apply style
        settings.activityTheme?.let {
            // The theme is set before any view is inflated, so inflated views pick it up.
            setTheme(it)

            // validate theme is applied properly
            val typedValue = TypedValue()
            // A fresh TypedValue holds 0, which equals Color.TRANSPARENT, so an unresolved
            // colorPrimary also triggers the fallback.
            theme.resolveAttribute(attr.colorPrimary, typedValue, true)
            if (typedValue.data == Color.TRANSPARENT) {
                // fall back to the default capture theme
                setTheme(R.style.MB_theme_capture)
            }
        }
        CaptureStyler.applyStyle(this, settings.style, settings.strings)

        // inflate our root view
        val contentView = layoutInflater.inflate(
            R.layout.mb_capture_activity_capture, null)
            ?: throw NullPointerException("rootView")
        // The layout root must be a LinearLayout, or this cast throws.
        val binding = CaptureLayoutBinding(contentView as LinearLayout)
        setContentView(binding.root)

        if (settings.uxSettings.keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // prepare ViewModel for this session
        val viewModelFactory = ViewModelFactory(this)
        val viewModel: CaptureViewModel =
            ViewModelLazy(CaptureViewModel::class,
                ViewModelStoreProvider(this),
                viewModelFactory,
                ViewModelExtrasProvider(this)).value
        // Analyzer, filter and settings are set before the start event is posted, so the session
        // starts with them in place.
        viewModel.analyzer.settings = settings.analyzerSettings
        viewModel.cameraSession.captureFilter = settings.filterSettings?.captureFilter
        viewModel.settings = settings

        // send start event to view model
        viewModel.postEvent(CaptureStartEvent(settings))
    }

    override fun onDestroy() {
        super.onDestroy()

        // dismiss any dialog still shown
        // A dialog still showing would otherwise outlive this activity's window.
        overlayController.alertDialog?.dismiss()

        // Runs on every destroy, including recreation, and reads the filter through the overlay
        // controller rather than the local view model.
        overlayController.viewModel.settings.filterSettings?.captureFilter?.cleanup()
    }
}
