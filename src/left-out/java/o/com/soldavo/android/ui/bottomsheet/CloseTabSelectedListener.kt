/*
 * Makes a TabLayout's last tab act as a close button for the filter/sort dialog, while any other
 * selected tab is saved in the dialog's lastSelectedTab.
 */
package o.com.soldavo.android.ui.bottomsheet

import com.google.android.material.tabs.TabLayout
import com.soldavo.android.ui.bottomsheet.FilterSortBottomSheetDialog

internal class CloseTabSelectedListener(
    private val tabLayout: TabLayout,
    private val dialog: FilterSortBottomSheetDialog
) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
        if (tab.position == tabLayout.tabCount - 1) {
            dialog.dismiss()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabSelected(tab: TabLayout.Tab) {
        if (tab.position == tabLayout.tabCount - 1) {
            dialog.dismiss()
            // Restores the remembered tab so the close tab does not stay selected; with four tabs,
            // selecting index 3 takes this path.
            tabLayout.getTabAt(dialog.lastSelectedTab)?.select()
        } else {
            dialog.lastSelectedTab = tab.position
        }
    }
}
