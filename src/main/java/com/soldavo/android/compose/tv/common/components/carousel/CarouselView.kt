/*
 * Draws one carousel from a view model keyed by its model, so recomposing with the same model
 * reuses the same loader while a different model gets its own. The framework comes from Koin and
 * is handed, with the model, to the factory that builds the view model. The row reacts to the view
 * model's state flow and draws only once that state is Loaded.
 */
package com.soldavo.android.compose.tv.common.components.carousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemView
import com.soldavo.android.compose.tv.theme.Variables
import com.soldavo.android.util.intentForLeanbackTitleDetails
import org.koin.java.KoinJavaComponent

/**
 * One row of the home screen: its label and its titles. Nothing is drawn while it loads, and a
 * carousel whose load failed stays empty. The TV routes have no title details screen of their
 * own, so a title's card opens the TV's title details screen.
 */
@Composable
fun CarouselView(navController: NavController, model: CarouselModel) {
    // remember keeps the Koin lookup from running again on every recomposition.
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // The key is model.toString(), so two models with equal strings share one view model in the
    // same store; the factory is used only the first time a key is seen.
    val viewModel: CarouselViewModel = viewModel(key = model.toString(), factory = CarouselViewModelFactory(framework, model))
    // Reading the collected value makes this composable recompose whenever the flow emits a new
    // state.
    val state = viewModel.stateFlow.collectAsState().value
    val context = LocalContext.current
    if (state is CarouselState.Loaded) {
        Column(
            modifier = Modifier.padding(start = Variables.PaddingStartRow, top = Variables.PaddingTopRow),
            verticalArrangement = Arrangement.spacedBy(Variables.SpacingBetweenTextElements)
        ) {
            Text(
                text = stringResource(state.carouselTitle, state.kindName),
                color = Variables.ColorsTextText1,
                fontSize = Variables.FontSIzesHeadingLarge,
                fontWeight = Variables.SubTitleWeight
            )
            LazyRow {
                // Null titles become an empty row, and only TitleListItemModel entries are drawn;
                // any other item is skipped.
                items(state.titles.orEmpty().filterIsInstance<TitleListItemModel>()) { title ->
                    TitleListItemView(title) { context.startActivity(intentForLeanbackTitleDetails(context, title.id)) }
                }
            }
        }
    }
}
