package com.soldavo.android.ui.bottomsheet

import android.view.ViewTreeObserver
import com.google.android.material.tabs.TabLayout

/**
 * Sets the content description for each of the tabs in the TabLayout
 */
internal class InnerLayoutListener(
        private val tabLayout: TabLayout,
        private val tabsAdapter: TabsPagerAdapter) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so the descriptions are set only once, on the first layout pass.
        tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        for (i in 0 until tabLayout.tabCount) {
            // Tab i matches adapter page i because setupWithViewPager builds the tabs from this
            // adapter.
            tabLayout.getTabAt(i)?.contentDescription = tabsAdapter.getTab(i).getTabContentDescription()
        }
    }

}
