/*
 * Keeps the onboarding pager's navigation buttons and page indicator in step with the selected
 * page. On each page change it picks one of three button layouts, for the first, last or middle
 * page, and then moves the indicator to that page.
 */
package com.microblink.capture.ux.secured

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

internal class OnboardingPageChangeListener(
    private val onboardingOwner: OnboardingOverlay,
    adapter: OnboardingPagerAdapter
) :
    ViewPager.SimpleOnPageChangeListener() {

    /**
     * Only its page count is read, to recognise the last page.
     */
    private val adapter: PagerAdapter = adapter

    override fun onPageSelected(position: Int) {
        // The first-page check runs first, so with a single page, position 0 shows Skip and Next
        // and hides Done.
        if (position == 0) {
            onboardingOwner.onboardingViewBinding.skipButton.visibility = View.VISIBLE
            onboardingOwner.onboardingViewBinding.nextButton.visibility = View.VISIBLE
            onboardingOwner.onboardingViewBinding.previousButton.visibility = View.GONE
            onboardingOwner.onboardingViewBinding.doneButton.visibility = View.GONE
        } else if (position == adapter.count - 1) {
            onboardingOwner.onboardingViewBinding.skipButton.visibility = View.GONE
            onboardingOwner.onboardingViewBinding.nextButton.visibility = View.GONE
            onboardingOwner.onboardingViewBinding.previousButton.visibility = View.VISIBLE
            onboardingOwner.onboardingViewBinding.doneButton.visibility = View.VISIBLE
        } else {
            onboardingOwner.onboardingViewBinding.skipButton.visibility = View.GONE
            onboardingOwner.onboardingViewBinding.nextButton.visibility = View.VISIBLE
            onboardingOwner.onboardingViewBinding.previousButton.visibility = View.VISIBLE
            onboardingOwner.onboardingViewBinding.doneButton.visibility = View.GONE
        }

        // Redraw is requested so the indicator shows the new active page right away.
        onboardingOwner.onboardingViewBinding.pageIndicator.activePage = position
        onboardingOwner.onboardingViewBinding.pageIndicator.invalidate()
    }
}
