/*
 * Holds the state of a branded home screen: the library's branding, a menu built from the content
 * kinds the web service reports as enabled, and the selected menu index. Each change replaces
 * brandedHomeData with a new value and emits it on the main dispatcher. At construction a
 * placeholder is emitted, then an IO coroutine fetches the menu once and rebuilds the state on
 * every branding update from the repository. Selection changes, including those from a deep-linked
 * kind, are checked against the menu's size before emitting.
 */
package com.soldavo.android.controller.branding

import com.soldavo.android.webservices.manager.WebServiceImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.bean.BrandedHomeData
import com.soldavo.android.bean.HomeMenuItemType
import com.soldavo.android.bean.HooplaBrandingData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandedHomeViewModel : ViewModel() {

    private val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.brandingRepository
    private val webService: WebServiceImpl = Framework.instance.webService
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val _brandedHomeFlow: MutableSharedFlow<BrandedHomeData>

    var initialized: Boolean = false

    var brandedHomeData: BrandedHomeData = BrandedHomeData(
        brandingData = HooplaBrandingData("") ,
        menuItems = listOf(MenuItem.HomeMenuItem(HomeMenuItemType.HOME, null)),
        selectedMenuItemIndex = 0
    )

    init {
        // A replay of one gives a collector that subscribes late the current state at once.
        _brandedHomeFlow = MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 0
        )

        val homeData = brandedHomeData
        // Emits the one-entry placeholder so the screen has a state before the fetch below
        // finishes.
        viewModelScope.launch(Dispatchers.Main) {
            _brandedHomeFlow.emit(homeData)
        }

        viewModelScope.launch(dispatcher) {
            // menu items are fetched once, then combined with every branding update
            val menuItems = fetchMenuItems()
            // Starts the repository's fetch; the results are read from its flow in the collect
            // that follows.
            libraryBrandingRepository.fetchBrandingData()
            libraryBrandingRepository._brandingDataFlow.collect { brandingData ->
                // The selected index is kept, since it was checked against the same menu list.
                brandedHomeData = BrandedHomeData(brandingData, menuItems, brandedHomeData.selectedMenuItemIndex)
                // From here on setSelectedMenuItemIndex checks against this fetched menu instead
                // of fetching its own.
                initialized = true
                withContext(Dispatchers.Main) {
                    _brandedHomeFlow.emit(brandedHomeData)
                }
            }
        }
    }

    private fun fetchMenuItems(): ArrayList<MenuItem.HomeMenuItem> {
        // A response that isn't an OkWithDataResponse leaves no enabled kinds, so the menu holds
        // HOME alone.
        val enabledKinds = (webService.getEnabledKinds() as? OkWithDataResponse<List<Kind>>)?.data ?: emptyList()
        val menuItems: ArrayList<MenuItem.HomeMenuItem> = arrayListOf(MenuItem.HomeMenuItem(HomeMenuItemType.HOME, null))
        // Entries follow the declaration order of HomeMenuItemType, not the order of the kinds,
        // and a type is kept only when some kind's name matches its name ignoring case; for
        // example, one matching kind gives HOME at index 0 and that type at index 1.
        menuItems.addAll(HomeMenuItemType.values().mapNotNull {
            val kind = enabledKinds.firstOrNull { kind -> kind.name.equals(it.name, ignoreCase = true) }
            if (kind != null) MenuItem.HomeMenuItem(it, kind) else null
        })
        return menuItems
    }

    fun checkIfDeepLink(kind: Kind) {
        viewModelScope.launch(dispatcher) {
            try {
                val menuItems = fetchMenuItems()
                // Kinds are matched by exact name here, while the menu is built with a
                // case-insensitive match.
                val index = menuItems.indexOfFirst { menuItem -> menuItem.kind?.name == kind.name }
                // With no match, the HOME type's ordinal is used, and it still goes through the
                // range check in setSelectedMenuItemIndex.
                setSelectedMenuItemIndex(if (index == -1) HomeMenuItemType.HOME.ordinal else index)
            } catch (t: Throwable) {
                // failures are ignored
            }
        }
    }

    fun setSelectedMenuItemIndex(index: Int) {
        // Before the first branding update the menu is the one-entry placeholder, so every index
        // except 0 would be rejected; the else branch fetches the real menu first.
        if (initialized) {
            brandedHomeData = brandedHomeData.copy(
                selectedMenuItemIndex = if (index < 0 || index >= brandedHomeData.menuItems.size) {
                    0
                } else {
                    index
                }
            )
            // Captured before launching, so the emitted value is this one even if brandedHomeData
            // is replaced before the coroutine runs.
            val homeData = brandedHomeData
            viewModelScope.launch(Dispatchers.Main) {
                _brandedHomeFlow.emit(homeData)
            }
        } else {
            viewModelScope.launch(dispatcher) {
                val menuItems = fetchMenuItems()
                brandedHomeData = brandedHomeData.copy(
                    menuItems = menuItems,
                    selectedMenuItemIndex = if (index < 0 || index >= menuItems.size) {
                        0
                    } else {
                        index
                    }
                )
                val homeData = brandedHomeData
                viewModelScope.launch(Dispatchers.Main) {
                    _brandedHomeFlow.emit(homeData)
                }
            }
        }
    }
}
