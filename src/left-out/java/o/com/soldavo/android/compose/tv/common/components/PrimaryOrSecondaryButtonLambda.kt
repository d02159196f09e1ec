/*
 * Calls CharsKt.PrimaryButton again for classId 0 and CharsKt.SecondaryButton for any other value.
 * The captured text, modifier and onClick are passed unchanged.
 */
package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import androidx.compose.ui.Modifier
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.text.CharsKt

// Recomposition lambda that calls PrimaryButton or SecondaryButton again with the captured arguments
class PrimaryOrSecondaryButtonLambda(val text: String,
                                     val modifier: Modifier,
                                     val onClick: Function0<*>,
                                     val changed: Int,
                                     val classId: kotlin.Int) : Function2<Composer, kotlin.Int, Unit> {
    override fun invoke(composer: Composer, i: kotlin.Int): Unit {
        when (classId) {
            0 -> {
                // Sets the lowest bit of the captured changed flags and passes them through
                // Updater.updateChangedFlags before the call.
                val changedFlags = Updater.updateChangedFlags(changed or 1)
                CharsKt.PrimaryButton(text, modifier, onClick, composer, changedFlags)
            }

            else -> {
                // Uses the same flag handling as branch 0, so both buttons receive flags built the
                // same way.
                val changedFlags = Updater.updateChangedFlags(changed or 1)
                CharsKt.SecondaryButton(text, modifier, onClick, composer, changedFlags)
            }
        }
        return Unit.INSTANCE
    }
}
