/*
 * Home screen. A view model from HomeViewModelFactory with argument 0 supplies the state. While
 * Loading, a LoadingView shows. Once Loaded, a lazy column holds the promo carousel followed by
 * one CarouselView per carousel model.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.LoadingView
import com.soldavo.android.compose.tv.common.components.carousel.CarouselModel
import com.soldavo.android.compose.tv.common.components.carousel.CarouselView
import com.soldavo.android.compose.tv.common.components.promoCarousel.PromoCarouselView
import org.koin.java.KoinJavaComponent

/** The promo carousel on top, then one row per carousel of the loaded model, in its order. */
@Composable
fun HomeView(navController: NavController) {
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(framework, 0))
    // The when is a statement, so any state other than these two draws nothing.
    when (val state = viewModel.stateFlow.collectAsState().value) {
        is HomeState.Loaded -> LazyColumn {
            // The promo carousel is the column's first item, so it scrolls away with the rows
            // below it.
            item { PromoCarouselView(navController) }
            // The rows come from the map's keys, and keys that are not a CarouselModel are
            // skipped; the map's values are not read here.
            items(state.model.carouselMap.keys.filterIsInstance<CarouselModel>()) { model ->
                CarouselView(navController, model)
            }
        }
        HomeState.Loading -> LoadingView()
    }
}
