/*
 * Holds the same tab-screen state as a replaced-on-change value and publishes each version through
 * a replay-1 shared flow. The dependencies always come from the Framework singleton. The
 * placeholder state is pushed into the flow's replay cache as soon as the property is initialized.
 * A background collector on branding values swaps in the real tab list and emits on Main.
 * Selection changes and deep-link ids update the index with the same range rule.
 */
package com.soldavo.android.controller.branding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.bean.BrandedMyHooplaData
import com.soldavo.android.bean.MenuItem.MyHooplaMenuItem
import com.soldavo.android.bean.MyHooplaMenuItemType
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.UserPreferencesDataStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandedMyHooplaViewModel : ViewModel() {
    /**
     * Fixed at construction and not replaceable from outside.
     */
    private val dataStore: UserPreferencesDataStore = Framework.instance.userPreferencesDataStore
    private val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.libraryBrandingRepository
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Set inside the branding collector before its emission.
     */
    private var initialized = false
    /**
     * Public and reassigned as a whole on each change, never mutated in place. It must be declared
     * above the flow, which reads it during initialization.
     */
    var brandedMyHooplaData = BrandedMyHooplaData(
        libraryBrandingRepository._brandingDataFlow.value,
        listOf(MyHooplaMenuItem(MyHooplaMenuItemType.BORROWED)),
        0
    )

    /**
     * With replay 1, tryEmit succeeds without subscribers and stores the placeholder as the value
     * a first collector receives.
     */
    val _brandedMyHooplaFlow = MutableSharedFlow<BrandedMyHooplaData>(replay = 1).apply { tryEmit(brandedMyHooplaData) }

    init {
        viewModelScope.launch(dispatcher) {
            // Read once and reused for every branding value that follows.
            val menuItems = fetchMenuItems()
            libraryBrandingRepository.fetchBrandingData()
            // Rebuild the screen data every time the branding changes, keeping the selected tab
            libraryBrandingRepository._brandingDataFlow.collect { brandingData ->
                brandedMyHooplaData = BrandedMyHooplaData(
                    brandingData,
                    menuItems,
                    brandedMyHooplaData.selectedMenuItemIndex
                )
                initialized = true
                // withContext suspends the collector until the emit completes on Main, so
                // snapshots go out in branding order.
                withContext(Dispatchers.Main) {
                    _brandedMyHooplaFlow.emit(brandedMyHooplaData)
                }
            }
        }
    }

    /**
     * Same order rule as the other file. For example, holds off and requests on gives [BORROWED,
     * REQUESTS, FAVORITES, HISTORY]. The cast throws if the store is another type.
     */
    private fun fetchMenuItems(): List<MyHooplaMenuItem> {
        val list = ArrayList<MyHooplaMenuItem>()
        list.add(MyHooplaMenuItem(MyHooplaMenuItemType.BORROWED))
        val preferences = dataStore as PostPlayInfoTableHelper
        if (preferences.internalGetBooleanValueForColumn("holds_enabled")) {
            list.add(MyHooplaMenuItem(MyHooplaMenuItemType.HOLD))
        }
        if (preferences.internalGetBooleanValueForColumn("requests_enabled")) {
            list.add(MyHooplaMenuItem(MyHooplaMenuItemType.REQUESTS))
        }
        list.add(MyHooplaMenuItem(MyHooplaMenuItemType.FAVORITES))
        list.add(MyHooplaMenuItem(MyHooplaMenuItemType.HISTORY))
        return list
    }

    fun setSelectedMenuItemIndex(index: Int) {
        if (!initialized) {
            // Rebuilds the possibly single-tab placeholder list before the range check, so a valid
            // index is not reset to 0.
            viewModelScope.launch(dispatcher) {
                val menuItems = fetchMenuItems()
                brandedMyHooplaData = BrandedMyHooplaData(
                    brandedMyHooplaData.brandingData,
                    menuItems,
                    if (index < 0 || index >= menuItems.size) 0 else index
                )
                withContext(Dispatchers.Main) {
                    _brandedMyHooplaFlow.emit(brandedMyHooplaData)
                }
            }
        } else {
            brandedMyHooplaData = BrandedMyHooplaData(
                brandedMyHooplaData.brandingData,
                brandedMyHooplaData.menuItems,
                if (index < 0 || index >= brandedMyHooplaData.menuItems.size) 0 else index
            ).also { viewModelScope.launch { _brandedMyHooplaFlow.emit(it) } }
        }
    }

    fun checkIfDeepLink(deepLinkTabId: Int) {
        viewModelScope.launch(dispatcher) {
            try {
                val menuItems = fetchMenuItems()
                // Ids 1 to 4 pick FAVORITES, HOLD, REQUESTS and HISTORY; any other id picks
                // BORROWED.
                val selectedMyHooplaMenuItemType = when (deepLinkTabId) {
                    1 -> MyHooplaMenuItemType.FAVORITES
                    2 -> MyHooplaMenuItemType.HOLD
                    3 -> MyHooplaMenuItemType.REQUESTS
                    4 -> MyHooplaMenuItemType.HISTORY
                    else -> MyHooplaMenuItemType.BORROWED
                }
                val menuItemIndex = menuItems.indexOfFirst {
                    it.myHooplaMenuItemType == selectedMyHooplaMenuItemType
                }
                // A type missing from the list, such as HOLD with holds off, gives -1 and falls
                // back. The result is then checked again by setSelectedMenuItemIndex.
                setSelectedMenuItemIndex(
                    if (menuItemIndex == -1) MyHooplaMenuItemType.BORROWED.ordinal else menuItemIndex
                )
            } catch (t: Throwable) {
            }
        }
    }
}
