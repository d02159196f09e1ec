/*
 * Builds and publishes the state for a tabbed screen: the library branding from a repository, the
 * list of tabs, and the selected tab index. The current state sits in brandedMyHooplaData. Each
 * change replaces it with a copy, and a snapshot is emitted on Main into a replay-1 shared flow,
 * so a late collector receives the latest one. On construction the class first emits a placeholder
 * that has only the BORROWED tab. It then builds the real tab list from preference flags, triggers
 * a branding fetch, and re-emits on every branding value. setSelectedMenuItemIndex and
 * checkIfDeepLink change the selected tab.
 */
package com.soldavo.android.controller.branding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.bean.BrandedMyHooplaData
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.bean.MyHooplaMenuItemType
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.DownloadSQLiteHelper
import com.soldavo.android.sqlite.UserPreferencesDataStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class BrandedMyHooplaViewModel(
    private val dataStore: UserPreferencesDataStore,
    private val libraryBrandingRepository: LibraryBrandingRepository,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * The no-argument constructor takes its dependencies from the Framework singleton and uses
     * Dispatchers.IO; the primary constructor accepts all three directly.
     */
    constructor() : this(
        Framework.instance.userPreferencesDataStore,
        Framework.instance.brandingRepository,
        Dispatchers.IO
    )

    /**
     * Assigned in init. With replay 1, a new collector immediately receives the most recent
     * snapshot.
     */
    private val _brandedMyHooplaFlow: MutableSharedFlow<BrandedMyHooplaData>
    val brandedMyHooplaFlow: Flow<BrandedMyHooplaData>
        get() = _brandedMyHooplaFlow

    /**
     * Starts with whatever branding value the repository holds at construction, BORROWED as the
     * only tab, and index 0.
     */
    private var brandedMyHooplaData: BrandedMyHooplaData = BrandedMyHooplaData(
        brandingData = libraryBrandingRepository.brandingDataFlow.value,
        menuItems = listOf(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.BORROWED)),
        selectedMenuItemIndex = 0
    )

    /**
     * Becomes true after the first branding value is collected, and decides whether
     * setSelectedMenuItemIndex rebuilds the tab list.
     */
    private var initialized = false

    init {
        _brandedMyHooplaFlow = MutableSharedFlow(replay = 1)

        // Copied to a local so the launched coroutine emits this exact snapshot, even if the field
        // is replaced before it runs.
        val initialData = brandedMyHooplaData
        viewModelScope.launch(Dispatchers.Main) {
            _brandedMyHooplaFlow.emit(initialData)
        }

        viewModelScope.launch(dispatcher) {
            // The tab list is read once and reused for every later branding value.
            val menuItems: List<MenuItem.MyHooplaMenuItem> = fetchMenuItems()

            libraryBrandingRepository.fetchBrandingData()

            // Suspends for the lifetime of viewModelScope. copy keeps the current
            // selectedMenuItemIndex while replacing the branding and the tabs.
            libraryBrandingRepository.brandingDataFlow.collect { brandingData ->
                brandedMyHooplaData = brandedMyHooplaData.copy(
                    brandingData = brandingData,
                    menuItems = menuItems
                )

                val data = brandedMyHooplaData
                // Emission runs as its own coroutine on Main, so the collector does not wait for
                // it.
                viewModelScope.launch(Dispatchers.Main) {
                    _brandedMyHooplaFlow.emit(data)
                }

                initialized = true
            }
        }
    }

    /**
     * Tabs come in a fixed order: BORROWED, then HOLD and REQUESTS only when their boolean columns
     * are set, then FAVORITES and HISTORY. For example, holds on and requests off gives [BORROWED,
     * HOLD, FAVORITES, HISTORY]. The cast throws ClassCastException if the store is not a
     * DownloadSQLiteHelper.
     */
    private fun fetchMenuItems(): ArrayList<MenuItem.MyHooplaMenuItem> {
        val myHooplaMenuItems = arrayListOf<MenuItem.MyHooplaMenuItem>()

        myHooplaMenuItems.add(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.BORROWED))
        val preferences = dataStore as DownloadSQLiteHelper
        if (preferences.internalGetBooleanValueForColumn("holds_enabled")) {
            myHooplaMenuItems.add(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.HOLD))
        }
        if (preferences.internalGetBooleanValueForColumn("requests_enabled")) {
            myHooplaMenuItems.add(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.REQUESTS))
        }
        myHooplaMenuItems.add(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.FAVORITES))
        myHooplaMenuItems.add(MenuItem.MyHooplaMenuItem(MyHooplaMenuItemType.HISTORY))

        return myHooplaMenuItems
    }

    /**
     * Any index outside the tab list becomes 0. For example, 5 or -1 with four tabs both select
     * index 0.
     */
    fun setSelectedMenuItemIndex(selectedIndex: Int) {
        if (!initialized) {
            // Before initialization the stored list may still be the single-tab placeholder, so it
            // is rebuilt first. Otherwise every index above 0 would fall back to 0.
            viewModelScope.launch(dispatcher) {
                val menuItems: List<MenuItem.MyHooplaMenuItem> = fetchMenuItems()

                brandedMyHooplaData = brandedMyHooplaData.copy(
                    menuItems = menuItems,
                    selectedMenuItemIndex = if (selectedIndex < 0 || selectedIndex >= menuItems.size) 0 else selectedIndex
                )

                val data = brandedMyHooplaData
                viewModelScope.launch(Dispatchers.Main) {
                    _brandedMyHooplaFlow.emit(data)
                }
            }
        } else {
            // After initialization the index is checked synchronously against the stored tab list.
            brandedMyHooplaData = brandedMyHooplaData.copy(
                selectedMenuItemIndex = if (selectedIndex < 0 || selectedIndex >= brandedMyHooplaData.menuItems.size) 0 else selectedIndex
            )
            val data = brandedMyHooplaData
            viewModelScope.launch(Dispatchers.Main) {
                _brandedMyHooplaFlow.emit(data)
            }
        }
    }

    /**
     * Selects the tab a deep link points to, falling back to the borrowed tab
     */
    fun checkIfDeepLink(deepLinkTabId: Int) {
        // Any Throwable from the lookup is caught and dropped, which leaves the selection
        // unchanged.
        viewModelScope.launch(dispatcher) {
            try {
                val accessibleMenuItems = fetchMenuItems()

                // For example, 2 maps to HOLD, while 0 or any unlisted id maps to BORROWED.
                val screenToSelect = when (deepLinkTabId) {
                    1 -> MyHooplaMenuItemType.FAVORITES
                    2 -> MyHooplaMenuItemType.HOLD
                    3 -> MyHooplaMenuItemType.REQUESTS
                    4 -> MyHooplaMenuItemType.HISTORY
                    else -> MyHooplaMenuItemType.BORROWED
                }

                // This finds the position in the current tab list, not the enum position. With
                // holds off and requests on, id 3 finds REQUESTS at index 1. With holds off, id 2
                // gives -1.
                var indexToSelect = accessibleMenuItems.indexOfFirst { it.myHooplaMenuItemType == screenToSelect }
                if (indexToSelect == -1) {
                    indexToSelect = MyHooplaMenuItemType.BORROWED.ordinal
                }

                // Called from the background dispatcher, so it passes through the same range check
                // and initialized branch.
                setSelectedMenuItemIndex(indexToSelect)
            } catch (e: Throwable) {
            }
        }
    }
}
