/*
 * Draws a button label whose color follows a shared state. Because textColor is read during
 * composition, a write to it recomposes this content with the new color. FocusColorLambda makes
 * such a write when focus changes. Both classId values reach the same drawing code.
 */
package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import o.com.soldavo.android.compose.tv.theme.Variables
import kotlin.Unit
import kotlin.jvm.functions.Function3
import kotlin.time.DurationKt

// Button content that shows the button text in the current text color
class PrimaryButtonContentLambda(val text: String,
                                 val textColor: MutableState<Color>,
                                 val classId: kotlin.Int) : Function3<RowScopeInstance, Composer, kotlin.Int, Unit> {
    override fun invoke(rowScope: RowScopeInstance, composer: Composer, i: kotlin.Int): Unit {
        when (classId) {
            0 -> {
                // The body is skipped only when the changed bits in i match and the composer
                // reports it can skip. Otherwise the Text is emitted again.
                if ((i and 0x11) == 16 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Display the text of the button in the specified text color
                    val fontSize = Variables.FontSIzesButtonTextLarge
                    val sixteenSp = DurationKt.getSp(16)
                    // Weight 700 is bold.
                    val weight = FontWeight(700)
                    // Only the color comes from state. Font size, weight and sixteenSp stay the
                    // same on every render.
                    val style = TextStyle(textColor.value.value, fontSize, weight, null, 0L, 3, sixteenSp, 16613368)
                    // The style is passed as it is, so the color inside it is the color that
                    // shows.
                    TextKt.Text__4IGK_g(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, style, composer, 0, 0, 65534)
                }
            }

            else -> {
                // Runs the same steps as branch 0 for every other classId.
                if ((i and 0x11) == 16 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Display the text of the button in the specified text color
                    val fontSize = Variables.FontSIzesButtonTextLarge
                    val sixteenSp = DurationKt.getSp(16)
                    val weight = FontWeight(700)
                    val style = TextStyle(textColor.value.value, fontSize, weight, null, 0L, 3, sixteenSp, 16613368)
                    TextKt.Text__4IGK_g(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, style, composer, 0, 0, 65534)
                }
            }
        }
        return Unit.INSTANCE
    }
}
