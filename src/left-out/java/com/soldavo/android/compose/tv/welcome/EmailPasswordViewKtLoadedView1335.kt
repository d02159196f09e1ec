/*
 * Composable lambda whose captured model is untyped and is cast according to variant. Variant 0
 * draws the tinted show-password icon from an EmailPasswordModel. Variant 1 draws a 134 dp square
 * thumbnail. Any other variant draws a 134 by 191 dp title tile with a kind badge. The tile may
 * nest a variant 1 instance of this same class inside a card. The shared color state is passed
 * down to the image callbacks and is read for the icon tint.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults

import coil.`ImageLoader$Builder$$ExternalSyntheticLambda2`
import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.soldavo.android.R
import com.soldavo.android.compose.tv.UtilityFunctions.BlurTransformation
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel

class EmailPasswordViewKtLoadedView1335(
  private val model: Any,
  private val color: MutableState<Color>,
  private val variant: Int
) : Function3<Any, Composer, Int, Unit> {
  override fun invoke(scope: Any, composer: Composer, changed: Int) {
    // Skips this group when the flags show no forced run and the composer reports it may skip.
    if ((changed and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    when (variant) {
      // Icon of the show-password button, tinted with the current color.
      0 -> {
        // Reading color.value during composition makes the icon redraw whenever that state
        // changes.
        Image(
          painterResource((model as EmailPasswordModel).showPasswordButtonState.uri),
          null,
          Modifier.padding(start = 2.dp, top = 7.dp).width(17.dp).height(17.dp),
          contentScale = ContentScale.FillBounds,
          colorFilter = ColorFilter.tint(color.value)
        )
      }
      // Thumbnail shown inside the card.
      1 -> {
        // remember keeps one callback instance across recompositions.
        AsyncImage(
          model = (model as TitleListItemModel).thumbnail,
          contentDescription = null,
          modifier = Modifier.size(134.dp),
          onState = remember { SignInViewKtExternalSyntheticLambda1(color, 4) },
          contentScale = ContentScale.FillBounds
        )
      }
      // Title tile with a badge for its kind.
      else -> {
        val item = model as TitleListItemModel
        Box {
          // Any kindId other than 6 or 8 gets a plain bordered poster; those two kinds get the
          // blurred layout below.
          if (item.kindId != 6L && item.kindId != 8L) {
            AsyncImage(
              model = item.thumbnail,
              contentDescription = null,
              modifier = Modifier.size(134.dp, 191.dp).border(0.5.dp, Color.White, RoundedCornerShape(12.dp)),
              onState = remember { SignInViewKtExternalSyntheticLambda1(color, 3) }
            )
          } else {
            // Blurred cover behind a card holding the plain thumbnail.
            AsyncImage(
              model = ImageRequest.Builder(LocalContext.current)
                .data(item.thumbnail)
                .transformations(BlurTransformation())
                .build(),
              contentDescription = null,
              modifier = Modifier.size(134.dp, 191.dp).border(0.5.dp, Color.White, RoundedCornerShape(12.dp)),
              contentScale = ContentScale.FillBounds
            )
            // Vertical padding of 28.5 dp on each side plus the 134 dp card fills 191 dp, which
            // centres the square card on the poster's height.
            Card(
              onClick = remember { `ImageLoader$Builder$$ExternalSyntheticLambda2`(10) },
              modifier = Modifier.padding(vertical = 28.5.dp).size(134.dp)
                .border(0.5.dp, Color.White, RoundedCornerShape(8.dp)),
              shape = CardDefaults.shape(RoundedCornerShape(8.dp), RoundedCornerShape(8.dp), RoundedCornerShape(8.dp))
            ) {
              // Passing 0 as the flags fails the skip test, so the nested thumbnail always
              // composes.
              EmailPasswordViewKtLoadedView1335(item, color, 1).invoke(this, currentComposer, 0)
            }
          }
          // An unknown kind name maps to 0, which means no badge icon is drawn.
          val kindIcon = when (item.kindName) {
            "AUDIOBOOK" -> R.drawable.ic_audiobook
            "TELEVISION" -> R.drawable.ic_television
            "MOVIE" -> R.drawable.ic_movie
            "MUSIC" -> R.drawable.ic_music
            "BINGEPASS" -> R.drawable.ic_bingepass_fill
            else -> 0
          }
          // The offsets put the badge 21 dp from the right and bottom edges of the 134 by 191 dp
          // tile.
          Box(Modifier.padding(start = 113.dp, top = 170.dp)) {
            // A 24 dp circle shifted by -4 dp spans 109–133 dp across and 166–190 dp down, so it
            // stays just inside the tile.
            Box(
              Modifier.offset((-4).dp, (-4).dp)
                .shadow(8.dp, ambientColor = Color(0x29000000), spotColor = Color(0x29000000))
                .size(24.dp)
                .background(Color(0x80000000), RoundedCornerShape(50.dp))
            )
            if (kindIcon != 0) Image(painterResource(kindIcon), null, Modifier.size(14.dp), contentScale = ContentScale.FillWidth)
          }
        }
      }
    }
  }
}
