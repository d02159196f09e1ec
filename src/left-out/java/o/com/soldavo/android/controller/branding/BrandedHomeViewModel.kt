/*
 * Builds the branded home screen state from branding data, a menu list and a selected index. The
 * menu always starts with a Home entry, followed by one entry per HomeMenuItemType whose name
 * matches an enabled kind. Init loads the menu on the IO dispatcher and asks the repository to
 * fetch branding. It then rebuilds the state on each branding value and emits it on the main
 * dispatcher. Selection changes go through setSelectedMenuItemIndex, which updates the cached
 * state directly once the first branding value has arrived, or refetches the menu first.
 */
package o.com.soldavo.android.controller.branding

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
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandedHomeViewModel : ViewModel() {
    private val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.libraryBrandingRepository
    private val webService: WebService = Framework.instance.webService

    /**
     * Set once the first branding value is combined. Until then the cached state holds only the
     * default Home entry, so selection changes must load the menu themselves.
     */
    private var initialized = false

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    var brandedHomeData: BrandedHomeData = BrandedHomeData(
        brandingData = HooplaBrandingData(""),
        menuItems = listOf(MenuItem.HomeMenuItem(HomeMenuItemType.HOME, null)),
        selectedIndex = 0
    )

    /**
     * A replay of one hands the latest state to each new collector.
     */
    val _brandedHomeFlow = MutableSharedFlow<BrandedHomeData>(1)

    init {
        viewModelScope.launch(dispatcher) {
            val menuItems = fetchMenuItems()

            libraryBrandingRepository.fetchBrandingData()

            // Each branding value rebuilds the state with the menu loaded above and keeps
            // whichever index was selected before.
            libraryBrandingRepository.brandingDataFlow.collect { brandingData ->
                brandedHomeData = BrandedHomeData(
                    brandingData = brandingData,
                    menuItems = menuItems,
                    selectedIndex = brandedHomeData.selectedIndex
                )
                initialized = true
                withContext(Dispatchers.Main) {
                    _brandedHomeFlow.emit(brandedHomeData)
                }
            }
        }
    }

    private fun fetchMenuItems(): java.util.ArrayList<MenuItem.HomeMenuItem> {
        val response = (webService as WebServiceImpl).enabledKinds as? OkWithDataResponse
        // A failed or non-data response yields no kinds, which leaves only the Home entry.
        val kinds = (response?.data as List<Kind>?) ?: emptyList()

        // Order follows the HomeMenuItemType declaration rather than the server's order, and names
        // match case-insensitively. For example, if kinds arrive as X then Y but Y's type is
        // declared first, the list becomes Home, Y, X.
        return arrayListOf<MenuItem.HomeMenuItem>(MenuItem.HomeMenuItem(HomeMenuItemType.HOME, null))
            .also { rowList ->
                rowList.addAll(
                    HomeMenuItemType.values().flatMap { homeMenuItemType ->
                        kinds.find { kind ->
                            kind.name.equals(
                                homeMenuItemType.name,
                                true
                            )
                        }?.let { kind ->
                            listOf<MenuItem.HomeMenuItem?>(
                                MenuItem.HomeMenuItem(
                                    homeMenuItemType,
                                    kind
                                )
                            )
                        } ?: emptyList<MenuItem.HomeMenuItem?>()
                    }.filterNotNull()
                )
            }
    }

    fun checkIfDeepLink(kind: Kind) {
        viewModelScope.launch(dispatcher) {
            try {
                val menuItems = fetchMenuItems()
                val currentKindPosition: Int = menuItems.indexOfFirst {
                    it.kind?.name == kind.name
                }
                // An unmatched kind falls back to the Home type's ordinal rather than a list
                // position.
                setSelectedMenuItemIndex(if (currentKindPosition==-1) HomeMenuItemType.HOME.ordinal else currentKindPosition)
            } catch (e: Throwable) {
                // A failed deep link lookup leaves the current selection unchanged
            }
        }
    }

    fun setSelectedMenuItemIndex(index: Int) {
        if (initialized) {
            // Out-of-range indexes reset to 0, so with three menu items an index of 3 or -1
            // selects Home.
            brandedHomeData = brandedHomeData.copy(
                selectedIndex = if (index in 0 until brandedHomeData.menuItems.size) index else 0
            )
            _brandedHomeFlow.tryEmit(brandedHomeData)
        } else {
            // The menu is fetched first so the index is checked against the real list instead of
            // the Home-only default.
            viewModelScope.launch(dispatcher) {
                val menuItems = fetchMenuItems()
                brandedHomeData = brandedHomeData.copy(
                    menuItems = menuItems,
                    selectedIndex = if (index in 0 until menuItems.size) index else 0
                )
                withContext(Dispatchers.Main) {
                    _brandedHomeFlow.emit(brandedHomeData)
                }
            }
        }
    }

}
