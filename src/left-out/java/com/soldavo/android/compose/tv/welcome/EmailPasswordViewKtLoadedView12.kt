/*
 * Composable lambda that draws the label above one sign-in field, using the shared text colors and
 * label font size. Variant selects which string resource is shown.
 */
package com.soldavo.android.compose.tv.welcome

import android.content.Context

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.soldavo.android.R
import com.soldavo.android.compose.tv.theme.Variables

class EmailPasswordViewKtLoadedView12(
  private val context: Context,
  private val variant: Int
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Under the Compose flags convention, a value of 2 in the low bits means nothing changed and
    // nothing is forced, so the composer may skip this group.
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    // Variant 0 labels the e-mail field, any other the password field.
    val label = context.getString(if (variant == 0) R.string.hint_email else R.string.password_label)
    Text(
      label,
      style = TextStyle(
        color = Variables.ColorsTextTextWhite4,
        fontSize = Variables.FontSIzesLabelMedium,
        fontWeight = FontWeight(500),
        lineHeight = 33.6.sp
      )
    )
  }
}
