/*
 * Rebuilds a TertiaryButton call from the values captured at construction, for Compose to run when
 * that button's group must recompose. invoke takes the composer it is given, forces the first
 * flags word, and passes all captured fields straight on.
 */
package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import androidx.compose.ui.Modifier
import androidx.tv.material3.ButtonShape
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.text.CharsKt

// Recomposition lambda that calls TertiaryButton again with the captured arguments
class TertiaryButtonLambda(val text: String,
                           val modifier: Modifier,
                           val enabled: Boolean,
                           val shape: ButtonShape,
                           val contentPadding: PaddingValuesImpl,
                           val onClick: Function0<*>,
                           val changed: Int,
                           val changed1: Int) :
    Function2<Composer, Int, Unit> {

    /**
     * The i argument is ignored, so each call depends only on the captured fields and the composer
     * passed in.
     */
    override fun invoke(composer: Composer, i: Int): Unit {
        // Only the first flags word gets the forced bit; changed1 is passed on as captured.
        val changedFlags = Updater.updateChangedFlags(changed or 1)
        // The captured fields go in constructor order, followed by the composer and the two flag
        // words.
        CharsKt.TertiaryButton(
            text,
            modifier,
            enabled,
            shape,
            contentPadding,
            onClick,
            composer,
            changedFlags,
            changed1
        )
        return Unit.INSTANCE
    }
}
