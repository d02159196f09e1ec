/*
 * Draws one promo page of the carousel. It gets the shared framework from Koin and a view model
 * for this promo, keyed by the promo id, and collects its state. Only once that state is Loaded
 * does it draw a rounded card holding the promo image; before that the page draws nothing.
 */
package com.soldavo.android.compose.tv.common.components.promo

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import coil.compose.AsyncImage
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.titleListItem.PromoViewModel
import com.soldavo.android.compose.tv.theme.Variables
import org.koin.java.KoinJavaComponent

/** One page of the promo carousel: the promo image, always 731 by 314 and stretched to fill. */
@Composable
fun PromoView(navController: NavController, model: PromoModel) {
    // remember stops the Koin lookup from running again on every recomposition.
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // The key gives each promo id its own view model in the owner's store, and the lambda runs
    // only when no view model exists yet under that key. Without the key, every page would get the
    // same instance.
    val viewModel: PromoViewModel = viewModel(key = "promo-" + model.id) { PromoViewModel(framework, model) }
    val state = viewModel.stateFlow.collectAsState().value
    // Any state other than Loaded draws nothing, so the pager page stays blank rather than showing
    // a placeholder.
    if (state is PromoState.Loaded) {
        val shape = Variables.MediumCardCornerShape
        // One shape is passed for the normal, focused and pressed states, so the corners do not
        // change on focus.
        Card(onClick = {}, modifier = Modifier.size(731.dp, 314.dp), shape = CardDefaults.shape(shape, shape, shape)) {
            AsyncImage(
                model = state.model.imageUrl,
                contentDescription = state.model.overlayText,
                modifier = Modifier.size(731.dp, 314.dp),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
