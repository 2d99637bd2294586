/*
 * Supplies the onboarding pager with one inflated page per position. Each page's title and message
 * come from the strings at that index, with their text appearances applied. Each page view is also
 * its own key for the pager.
 */
package com.microblink.capture.ux.secured

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.PagerAdapter
import com.microblink.capture.overlay.resources.CaptureOverlayResources
import com.microblink.capture.overlay.resources.OnboardingStrings
import com.microblink.capture.ux.R

/**
 * One onboarding page per title and message.
 */
internal class OnboardingPagerAdapter(
    private val strings: OnboardingStrings,
    private val resources: CaptureOverlayResources
) : PagerAdapter() {

    /**
     * Uneven lists are cut to the shorter one: 3 titles and 2 messages give 2 pages, so both index
     * lookups below stay in range.
     */
    override fun getCount(): Int = minOf(strings.onboardingTitles.size, strings.onboardingMessages.size)

    /**
     * Matches instantiateItem, which returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false and then added below by hand, because a PagerAdapter
        // must add its pages to the container itself.
        val page = LayoutInflater.from(container.context)
            .inflate(R.layout.mb_capture_onboarding_page, container, false)
        page.findViewById<TextView>(R.id.mb_capture_onboarding_title).let {
            it.setText(strings.onboardingTitles[position])
            TextViewCompat.setTextAppearance(it, resources.onboardingTitleTextAppearance)
        }
        page.findViewById<TextView>(R.id.mb_capture_onboarding_message).let {
            it.setText(strings.onboardingMessages[position])
            TextViewCompat.setTextAppearance(it, resources.onboardingMessageTextAppearance)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
