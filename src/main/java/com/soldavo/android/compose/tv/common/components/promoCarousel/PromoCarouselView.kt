/*
 * Builds the promo carousel. A view model made by HomeViewModelFactory supplies the content, and
 * the PromoModel entries of that content become the pages of a horizontal pager. A launched effect
 * moves the pager forward through autoScroll. Each page is drawn by PromoView, which loads its own
 * promo state.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.promo.PromoModel
import com.soldavo.android.compose.tv.common.components.promo.PromoView
import com.soldavo.android.compose.tv.home.HomeViewModelFactory
import com.soldavo.android.compose.tv.theme.Variables
import org.koin.java.KoinJavaComponent

/** The promos at the top of the home screen, one page at a time, advancing on their own. */
@Composable
fun PromoCarouselView(navController: NavController) {
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // HomeView passes 0 to this same factory and uses the result as a HomeViewModel; here 1 is
    // passed and the result is used as a PromoCarouselViewModel.
    val viewModel: PromoCarouselViewModel = viewModel(factory = HomeViewModelFactory(framework, 1))
    val state = viewModel.stateFlow.collectAsState().value
    if (state is `PromoCarouselState$Loaded`) {
        // Content items of any other type are dropped, so page indexes count promos only.
        val promoList = state.content.filterIsInstance<PromoModel>()
        // With no promos nothing is drawn, and no pager state or scroll effect is created.
        if (promoList.isNotEmpty()) {
            val pagerState = rememberPagerState { promoList.size }
            // Keyed on the list. A list equal to the previous one keeps autoScroll running across
            // recompositions. A changed list cancels the running call and starts a new one.
            LaunchedEffect(promoList) { autoScroll(pagerState, promoList) }
            HorizontalPager(state = pagerState, modifier = Modifier.padding(start = Variables.PaddingStartRow)) { page ->
                PromoView(navController, promoList[page])
            }
        }
    }
}
