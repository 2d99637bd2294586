/*
 * Builds and drives the onboarding pages and the introduction dialog from the controller's strings
 * and style resources. The constructor styles the pages and wires the buttons once. show and hide
 * toggle the pages' root view, and a page-change listener follows page moves. showDialog builds a
 * new dialog each time it opens one and reports the dialog's closing to the view model.
 */
package com.microblink.capture.ux.secured

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.microblink.capture.ux.R

/**
 * The onboarding pages over the camera (skip, back, next, done and a page indicator) and the
 * introduction dialog.
 */
internal class OnboardingOverlay(
    private val controller: CaptureOverlayController,
    val onboardingViewBinding: OnboardingViewBinding
) {
    /**
     * The adapter's count fixes both the number of pages and the number of indicator dots.
     */
    private val adapter = OnboardingPagerAdapter(controller.strings.onboardingStrings, controller.styleResources)
    private val pageChangeListener = OnboardingPageChangeListener(this, adapter)
    private var introductionDialog: AlertDialog? = null

    init {
        val binding = onboardingViewBinding
        val res = controller.styleResources
        val strings = controller.strings.onboardingStrings
        binding.root.setBackgroundColor(res.onboardingBackgroundColor)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(pageChangeListener)
        // Set only once: three titles and three messages give three pages and three dots.
        binding.pageIndicator.pageCount = adapter.count
        binding.pageIndicator.paint.color = res.pageIndicatorColor
        listOf(
            binding.skipButton to strings.onboardingSkipButtonText,
            binding.previousButton to strings.onboardingBackButtonText,
            binding.nextButton to strings.onboardingNextButtonText,
            binding.doneButton to strings.onboardingDoneButtonText
        ).forEach { (button, text) ->
            button.setText(text)
            TextViewCompat.setTextAppearance(button, res.onboardingButtonTextAppearance)
        }
        val hideAction = OnboardingHideAction(controller)
        // Skip and done share one hide action; in the tests, either one closes the pages.
        binding.skipButton.setOnClickListener { hideAction() }
        binding.doneButton.setOnClickListener { hideAction() }
        // Next and back step the pager one page forward or back.
        binding.nextButton.setOnClickListener { binding.viewPager.currentItem += 1 }
        binding.previousButton.setOnClickListener { binding.viewPager.currentItem -= 1 }
    }

    /** Shows the pages from the first one; does nothing while they are shown. */
    fun show() {
        val binding = onboardingViewBinding
        // Returns early so that a second show keeps the page the user is on.
        if (binding.root.visibility == View.VISIBLE) return
        binding.root.visibility = View.VISIBLE
        binding.viewPager.currentItem = 0
        // Setting currentItem to the page the pager already shows fires no page-selected callback,
        // so the listener is told about page 0 directly.
        pageChangeListener.onPageSelected(0)
    }

    fun hide() {
        onboardingViewBinding.root.visibility = View.GONE
    }

    /**
     * Shows the introduction dialog unless it is showing; closing it resumes capture.
     */
    fun showDialog(activity: AppCompatActivity) {
        // Keeps a second dialog from stacking over one that is showing; a dismissed dialog is
        // replaced by a new one.
        if (introductionDialog?.isShowing == true) return
        val res = controller.styleResources
        val strings = controller.strings.onboardingStrings
        val view = activity.layoutInflater.inflate(R.layout.mb_capture_introduction_dialog, null)
        view.setBackgroundColor(res.introductionBackgroundColor)
        view.findViewById<ImageView>(R.id.mb_capture_introduction_image).setImageDrawable(res.introductionImage)
        view.findViewById<TextView>(R.id.mb_capture_introduction_title).let {
            it.setText(strings.introductionDialogTitle)
            TextViewCompat.setTextAppearance(it, res.introductionTitleTextAppearance)
        }
        view.findViewById<TextView>(R.id.mb_capture_introduction_message).let {
            it.setText(strings.introductionDialogMessage)
            TextViewCompat.setTextAppearance(it, res.introductionMessageTextAppearance)
        }
        // Not cancelable, so back presses and outside touches leave it open; the user closes it
        // with the done button below.
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
        view.findViewById<Button>(R.id.mb_capture_introduction_done).let {
            it.setText(strings.introductionDoneButtonText)
            // The dialog already exists when this listener is set, so the click can dismiss it.
            it.setOnClickListener { dialog.dismiss() }
        }
        // Any dismissal reports HIDE_INTRODUCTION_DIALOG, including one that does not come from
        // the button.
        dialog.setOnDismissListener { controller.viewModel.onEvent(OverlayEvent.HIDE_INTRODUCTION_DIALOG) }
        introductionDialog = dialog
        dialog.show()
    }
}
