/*
 * Draws one title tile. A view model for this title, stored under a key built from the title id,
 * supplies the state. Once it is Loaded, the tile shows a cover card with the title below it in a
 * centred column. Card clicks go to the caller's onClick, and before Loaded nothing is drawn.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import coil.compose.AsyncImage
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.theme.Variables
import org.koin.java.KoinJavaComponent

/** One title of a carousel: a 134 by 191 cover card with the title under it. */
@Composable
fun TitleListItemView(model: TitleListItemModel, onClick: () -> Unit) {
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // The "title-" plus id key keeps one view model per title, so two items with the same id share
    // one. The lambda runs only when no view model exists under that key.
    val viewModel: TitleListItemViewModel = viewModel(key = "title-" + model.id) { TitleListItemViewModel(framework, model) }
    val state = viewModel.stateFlow.collectAsState().value
    if (state is TitleListItemState.Loaded) {
        // One 12 dp rounded shape is used for the card's normal, focused and pressed states, so
        // the corners stay the same when focus moves.
        val shape = RoundedCornerShape(12.dp)
        // The 16 dp side padding spaces neighbouring tiles apart, and the 12 dp spacing separates
        // the card from the text.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Card(onClick = onClick, modifier = Modifier.size(134.dp, 191.dp), shape = CardDefaults.shape(shape, shape, shape)) {
                // FillBounds stretches the cover to exactly 134 by 191 whatever its own aspect
                // ratio, and the title doubles as its content description.
                AsyncImage(
                    model = state.model.thumbnail,
                    contentDescription = state.model.title,
                    modifier = Modifier.size(134.dp, 191.dp),
                    contentScale = ContentScale.FillBounds
                )
            }
            // The text box is half a dp narrower than the card and holds one line; a longer title
            // is cut with an ellipsis.
            Text(
                text = state.model.title,
                modifier = Modifier.size(133.5.dp, 29.dp),
                color = Variables.ColorsTextText1,
                fontSize = Variables.FontSIzesTitleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
