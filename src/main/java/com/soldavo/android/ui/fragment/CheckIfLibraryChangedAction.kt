/*
 * Rebuilds the fragment's tab list and pager when the library changed or no tabs exist yet, then
 * tells the current tab it is visible. MyHooplaFragment.onCheckIfLibraryChanged hands it to
 * ensureActivityAndFragmentState as an (Activity) -> Unit. It writes the fragment's shared tabs,
 * viewPager and currentTab fields.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.ui.tab.BorrowedTitlesTab
import com.soldavo.android.ui.tab.FavoritesTab
import com.soldavo.android.ui.tab.HoldsTab
import com.soldavo.android.ui.tab.TitleRequestsTab

class CheckIfLibraryChangedAction(
        private val libraryChanged: Boolean,
        private val fragment: MyHooplaFragment,
        private val holdsEnabled: Boolean,
        private val titleRequestsEnabled: Boolean
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        // Tabs are rebuilt only on a library change or on the first run. Otherwise the existing
        // tabs stay, and only the final onVisible call runs.
        if (libraryChanged || fragment.tabs.isEmpty()) {
            fragment.tabs.clear()
            fragment.tabs.add(BorrowedTitlesTab(activity, fragment))
            if (holdsEnabled) {
                fragment.tabs.add(HoldsTab(activity, fragment))
            }
            if (titleRequestsEnabled) {
                fragment.tabs.add(TitleRequestsTab(activity, fragment))
            }
            fragment.tabs.add(FavoritesTab(activity, fragment))
            fragment.viewPager.adapter = fragment.TabAdapter(activity)
            // Removing before adding keeps the fragment registered only once as a page listener
            // across repeated rebuilds.
            fragment.viewPager.removeOnPageChangeListener(fragment)
            fragment.viewPager.addOnPageChangeListener(fragment)
            // A missing arguments bundle or a failing read gives 0, which selects the first tab.
            val selectTabExtra = fragment.arguments?.runCatching {
                getInt("EXTRA_SELECTED_TAB")
            }?.getOrDefault(0) ?: 0
            // 2 selects holds, 3 title requests and 1 favorites; anything else the first tab
            val tabIndex = when (selectTabExtra) {
                2 -> fragment.tabs.indexOfFirst { it is HoldsTab }
                3 -> fragment.tabs.indexOfFirst { it is TitleRequestsTab }
                1 -> fragment.tabs.indexOfFirst { it is FavoritesTab }
                else -> 0
            }
            // The extra is overwritten with -1. A later rebuild then falls to the else branch and
            // opens the first tab, instead of applying the same request again.
            fragment.arguments?.runCatching {
                putInt("EXTRA_SELECTED_TAB", -1)
            }
            // indexOfFirst returns -1 when the requested tab is disabled. For example, extra 2
            // with holds off gives -1, so the range check falls back to 0.
            fragment.currentTab = if (tabIndex >= 0 && tabIndex < fragment.tabs.size) {
                tabIndex
            } else {
                0
            }
            fragment.viewPager.currentItem = fragment.currentTab
        }
        // Runs on every call, whether or not the tabs were rebuilt.
        fragment.tabs[fragment.currentTab].onVisible()
    }

}
