/*
 * Looks up the onboarding layout's pager, its four buttons and its page indicator once, from the
 * given root.
 */
package com.microblink.capture.ux.secured

import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.microblink.capture.overlay.onboarding.PageIndicatorView
import com.microblink.capture.ux.R

/**
 * Binding of mb_capture_onboarding.
 */
internal class OnboardingViewBinding(val root: View) {
    /**
     * Each property is declared non-null, so a root missing any of these ids throws when the
     * binding is built rather than on first use.
     */
    val viewPager: ViewPager = root.findViewById(R.id.mb_capture_onboarding_pager)
    val skipButton: Button = root.findViewById(R.id.mb_capture_onboarding_skip)
    val previousButton: Button = root.findViewById(R.id.mb_capture_onboarding_back)
    val nextButton: Button = root.findViewById(R.id.mb_capture_onboarding_next)
    val doneButton: Button = root.findViewById(R.id.mb_capture_onboarding_done)
    val pageIndicator: PageIndicatorView = root.findViewById(R.id.mb_capture_onboarding_page_indicator)
}
