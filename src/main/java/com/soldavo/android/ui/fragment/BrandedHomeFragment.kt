/*
 * Shows a branded home screen whose header toolbar holds a menu and whose child container holds
 * the screen for the selected item. The view model's flow emits the menu data, which onViewCreated
 * collects while resumed and filters when kids mode is on. notifyMenuItemsUpdated then sets up the
 * toolbar and calls setSelectedFragment, and toolbar taps send the chosen index back to the view
 * model. Non-home screens go on the child back stack, and a back callback, enabled only while that
 * stack is non-empty, clears it.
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
import com.soldavo.android.bean.BrandedHomeData
import com.soldavo.android.bean.HomeMenuItemType
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.controller.branding.BrandedHomeViewModel
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import kotlinx.coroutines.launch

class BrandedHomeFragment : BaseBottomNavigationFragment() {

    private val viewModel: BrandedHomeViewModel by viewModels()

    // Pops the whole child back stack and reselects the first menu item.
    private val onBackPressedCallback = object : OnBackPressedCallback(hasBackStack()) {
        override fun handleOnBackPressed() {
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            viewModel.setSelectedMenuItemIndex(0)
        }
    }

    override fun isDefaultToolbarConfig(): Boolean = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.branded_home_fragment, container, false)

        childFragmentManager.apply {
            // Pops only the top child entry, and the pop is queued rather than run at once.
            popBackStack(null, 0)
            // Keeps the callback's enabled state matched to the child back stack, so system back
            // goes to the activity when nothing is stacked.
            addOnBackStackChangedListener { onBackPressedCallback.isEnabled = hasBackStack() }
        }

        checkIfDeepLink()

        return inflate
    }

    /**
     * Passes the deep-linked kind to the view model, then removes the key so that a later view
     * recreation does not handle the same link again.
     */
    private fun checkIfDeepLink() {
        if (arguments?.containsKey("EXTRA_KIND") == true) {
            extractKindFromBundle(arguments)?.let {
                viewModel.checkIfDeepLink(it)
                try {
                    arguments?.remove("EXTRA_KIND")
                } catch (e: Throwable) {
                }
            }
        }
    }

    private fun hasBackStack(): Boolean {
        // Returns false before attach or after detach, when childFragmentManager must not be read.
        return isAdded && activity != null && childFragmentManager.backStackEntryCount > 0
    }

    /**
     * Only home menu items change the selection, and index is their position in the full menu.
     */
    fun onItemSelected(menuItem: MenuItem, index: Int) {
        if (menuItem is MenuItem.HomeMenuItem) {
            viewModel.setSelectedMenuItemIndex(index)
        }
    }

    override fun onResume() {
        super.onResume()
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onKidsModeToggled() {
        childFragmentManager.popBackStack()
        // Re-emits the current data so the collector rebuilds the menu for the new kids-mode
        // setting.
        lifecycleScope.launch { viewModel._brandedHomeFlow.emit(viewModel.brandedHomeData) }
    }

    fun setSelectedFragment(item: MenuItem.HomeMenuItem) {
        val fragment: BaseFragment = when (item.homeMenuItemType) {
            HomeMenuItemType.HOME -> HomeFragment()
            else -> {
                // Every non-HOME item must carry a kind, and a null kind throws here.
                val kind = item.kind!!
                if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
                    KidsModeBrowseKindFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("EXTRA_KIND", kind)
                            putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                        }
                    }
                } else {
                    BrowseKindFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("EXTRA_KIND", kind)
                            putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                        }
                    }
                }
            }
        }
        fragment.fragmentHost = fragmentHost

        // The class-name tag means a second pick of the same screen type first pops the earlier
        // one. For example, with [BrowseKindFragment] stacked, choosing another kind pops it and
        // stacks the new one, leaving a single entry.
        val fragmentTag = fragment::class.java.name

        childFragmentManager.apply {
            // Committing after the state is saved would throw, so the selection is dropped
            // instead.
            if (isStateSaved) return
            popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            beginTransaction().apply {
                replace(R.id.fragment_container, fragment, fragmentTag)
                if (fragment !is HomeFragment) addToBackStack(fragmentTag)
            }.commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses below RESUMED, and null emissions are skipped.
            viewModel._brandedHomeFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED).collect { data ->
                data ?: return@collect
                if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
                    notifyMenuItemsUpdated(data.menuItems.filter { it.kidsModeEnabled }, data)
                } else {
                    notifyMenuItemsUpdated(data.menuItems, data)
                }
            }
        }
    }

    /**
     * Shows the menu in the header toolbar and opens the selected item's screen. The selection is
     * kept as an index into the view model's full menu, so it is mapped into and out of the shown
     * list, which kids mode may shorten. Both come from the same emitted data, whose menu items are
     * the instances the selection refers to.
     */
    private fun notifyMenuItemsUpdated(menuItems: List<MenuItem>, data: BrandedHomeData) {
        // For example, with the full menu [X, Home, A], where X is not a home item, and selected
        // index 2, the shown list is [Home, A] and the index becomes 1. A selection that was
        // filtered out gives -1, which is raised to 0.
        val index = menuItems.indexOf(data.menuItems.getOrNull(data.selectedMenuItemIndex)).coerceAtLeast(0)
        fragmentHost.headerToolbar?.configureForMenu(fragmentHost, data.brandingData, menuItems, index) { item, _ ->
            onItemSelected(item, data.menuItems.indexOf(item))
        }
        (menuItems.getOrNull(index) as? MenuItem.HomeMenuItem)?.let { setSelectedFragment(it) }
    }
}

/**
 * setSelectedFragment opens a kids-mode browse screen for every kind, so every home menu item stays
 * in the kids-mode menu.
 */
private val MenuItem.kidsModeEnabled: Boolean get() = this is MenuItem.HomeMenuItem
