/*
 * Shows a set of tabs whose selected index lives in a view model, and swaps the matching child
 * fragment into a container. While the view is at least resumed, each emission of the view model's
 * flow rebuilds the header toolbar menu and replaces the child. Tab taps only send an index back
 * to the view model, so a new selection reaches the screen through the flow. A back callback is
 * enabled only while child back-stack entries exist; it pops them all and returns to the borrowed
 * tab. A deep-link tab index passed in the arguments is applied once, when the view is inflated.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.soldavo.android.R
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.bean.MyHooplaMenuItemType
import com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedFavoritesFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragment
import com.soldavo.android.util.requestAccessibilityFocusAfterNavigation
import kotlinx.coroutines.launch
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.branding.BrandedMyHooplaViewModel

class BrandedMyHooplaFragment : BaseBottomNavigationFragment() {

    private val viewModel: BrandedMyHooplaViewModel by viewModels()

    /**
     * hasBackStack() runs when this property is built, before the fragment is added, so the
     * callback starts disabled; backStackChangedListener keeps it in step afterwards.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(hasBackStack()) {
        override fun handleOnBackPressed() {
            childFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            // The enum ordinal is used as a menu index, so this selects the borrowed entry only
            // while menu items are listed in enum order.
            viewModel.setSelectedMenuItemIndex(MyHooplaMenuItemType.BORROWED.ordinal)
        }
    }

    private fun checkIfDeepLink() {
        // -1 is the marker for no requested tab, both as the default here and as the value written
        // back below.
        val extraSelectedTab = arguments?.getInt("EXTRA_SELECTED_TAB", -1)
        if (extraSelectedTab != null && extraSelectedTab != -1) {
            viewModel.checkIfDeepLink(extraSelectedTab)
            // Clearing the argument means a later re-inflation does not apply the same deep link
            // again.
            arguments?.putInt("EXTRA_SELECTED_TAB", -1)
        }
    }

    private fun hasBackStack(): Boolean {
        return isAdded && activity != null && childFragmentManager.backStackEntryCount > 0
    }

    fun setSelectedFragment(menuItem: MenuItem.MyHooplaMenuItem) {
        val selectedFragmentTag: String
        // Each branch also sets the analytics viewName. The tag is the class name, so popping by
        // tag finds an earlier entry for the same tab.
        val fragment: BaseFragment = when (menuItem.myHooplaMenuItemType) {
            MyHooplaMenuItemType.BORROWED -> {
                selectedFragmentTag = BrandedBorrowedFragment::class.java.name
                viewName = BusinessAnalyticsViewName.BORROWED
                BrandedBorrowedFragment()
            }
            MyHooplaMenuItemType.HOLD -> {
                selectedFragmentTag = BrandedHoldsFragment::class.java.name
                viewName = BusinessAnalyticsViewName.HOLDS
                BrandedHoldsFragment()
            }
            MyHooplaMenuItemType.REQUESTS -> {
                selectedFragmentTag = BrandedRequestsFragment::class.java.name
                viewName = BusinessAnalyticsViewName.REQUESTS
                BrandedRequestsFragment()
            }
            MyHooplaMenuItemType.FAVORITES -> {
                selectedFragmentTag = BrandedFavoritesFragment::class.java.name
                viewName = BusinessAnalyticsViewName.FAVORITES
                BrandedFavoritesFragment()
            }
            MyHooplaMenuItemType.HISTORY -> {
                selectedFragmentTag = BorrowingHistoryFragment::class.java.name
                viewName = BusinessAnalyticsViewName.HISTORY
                BorrowingHistoryFragment()
            }
            else -> throw NoWhenBranchMatchedException()
        }
        fragment.fragmentHost = fragmentHost

        // Skips the swap once state is saved, because a plain commit() throws at that point.
        if (!childFragmentManager.isStateSaved) {
            // Pops this tab's entry and everything above it, so reselecting a tab does not stack
            // duplicates. Example: with [Holds, Requests] on the stack, choosing Holds pops both,
            // and the replace re-adds it, leaving [Holds].
            childFragmentManager.popBackStackImmediate(
                selectedFragmentTag,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    fragment,
                    selectedFragmentTag
                )
                .apply {
                    // first fragment doesn't get added to the back stack
                    if (fragment !is BrandedBorrowedFragment) {
                        // Leaving Borrowed out keeps it as the root that back navigation returns
                        // to.
                        addToBackStack(selectedFragmentTag)
                    }
                }
                .commit()

            // Moves accessibility focus to the tab menu after the swap so screen readers announce
            // the new location.
            fragmentHost.headerToolbar?.findViewById<View>(R.id.toolbar_horizontal_menu)
                ?.requestAccessibilityFocusAfterNavigation(lifecycleScope)
        }
    }

    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
        onBackPressedCallback.isEnabled = hasBackStack()
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.branded_my_hoopla_fragment, container, false)

        // Clean up back stack
        childFragmentManager.popBackStack(null, 0)

        // Removing first keeps repeated inflations from registering the listener twice.
        childFragmentManager.removeOnBackStackChangedListener(backStackChangedListener)
        childFragmentManager.addOnBackStackChangedListener(backStackChangedListener)

        checkIfDeepLink()

        return view
    }

    /**
     * Items that are not MyHoopla entries are ignored.
     */
    fun onItemSelected(menuItem: MenuItem, position: Int) {
        if (menuItem is MenuItem.MyHooplaMenuItem) {
            viewModel.setSelectedMenuItemIndex(position)
        }
    }

    override fun onKidsModeToggled() {
        childFragmentManager.popBackStack()
        // Re-emits the stored data so the collector rebuilds the toolbar and the child for the
        // current selection.
        lifecycleScope.launch { viewModel._brandedMyHooplaFlow.emit(viewModel.brandedMyHooplaData) }
    }

    override fun isDefaultToolbarConfig(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Tying the callback to viewLifecycleOwner drops it when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel._brandedMyHooplaFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
                .collect { pair ->
                    val menuItem = pair.menuItems[pair.selectedMenuItemIndex] as MenuItem.MyHooplaMenuItem
                    // Passes onItemSelected as the tap handler, which closes the loop back to the
                    // view model.
                    fragmentHost.headerToolbar?.configureForMenu(fragmentHost, pair.brandingData, pair.menuItems, pair.selectedMenuItemIndex, ::onItemSelected)
                    launch {
                        setSelectedFragment(menuItem)
                    }
                }
        }
    }
}
