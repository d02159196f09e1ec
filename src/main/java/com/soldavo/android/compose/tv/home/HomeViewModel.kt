/*
 * Builds the home screen's first state off the main thread. stateFlow starts as HomeState.Loading.
 * A coroutine launched at construction then fetches the enabled kinds, assembles the carousel rows
 * and emits one Loaded state. Only this class writes the private mutable flow, and collectors read
 * it through the read-only stateFlow.
 */
package com.soldavo.android.compose.tv.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.bean.Kind
import com.soldavo.android.compose.tv.common.components.carousel.CarouselModel
import com.soldavo.android.compose.tv.common.components.carousel.CarouselState
import com.soldavo.android.compose.tv.common.components.promoCarousel.`PromoCarouselState$Loading`
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    val framework: ComposeTvFrameworkImpl
) : ViewModel() {

    /**
     * Starting in Loading gives collectors a value before the coroutine finishes, and new
     * collectors receive only the latest value.
     */
    private val _stateFlow = MutableStateFlow<HomeState>(HomeState.Loading)
    val stateFlow: StateFlow<HomeState> = _stateFlow.asStateFlow()

    init {
        // The IO dispatcher keeps the network request off the main thread, and viewModelScope
        // cancels the work when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // Perform the API requests needed to display the initial rows

            // 1. Get currently enabled Kinds
            val enabledKinds = Framework.instance.webService.getEnabledKinds().let {
                // Any response that is not OkWithDataResponse yields an empty list, so the screen
                // still gets the three standard rows.
                if (it is OkWithDataResponse<*>) it.data as List<Kind> else emptyList()
            }

            // 2. Create all the rows
            val initialCarouselModels = mutableListOf<CarouselModel>()

            // 2a. Add the standard rows
            initialCarouselModels.addAll(
                listOf(
                    CarouselModel.RecentlyBorrowed,
                    CarouselModel.Recommended,
                    CarouselModel.Trending
                )
            )

            // 2b. Add a "Popular" row for each Kind that needs one
            enabledKinds.forEach { kind ->
                if (kind.id == 7L || kind.id == 9L) {
                    // Only kinds with ids 7 and 9 get a row. For example, enabled ids 3, 7 and 9
                    // give five rows: the three standard rows, then Popular for 7 and for 9.
                    initialCarouselModels.add(
                        CarouselModel.Popular(kind)
                    )
                }
            }

            // 3. Emit initial loaded state
            val initialLoadedState = HomeState.Loaded(
                model = HomeModel(false, `PromoCarouselState$Loading`.INSTANCE, initialCarouselModels.associateWith { CarouselState.Loading })
            )
            // associateWith keeps the list order, and every carousel and the promo carousel start
            // in Loading.
            _stateFlow.emit(initialLoadedState)
        }
    }
}
