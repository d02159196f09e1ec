package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import o.androidx.compose.ui.Modifier
import o.androidx.tv.material3.ButtonShape
import o.kotlin.Unit
import o.kotlin.jvm.functions.Function0
import o.kotlin.jvm.functions.Function2
import o.kotlin.text.CharsKt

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

    override fun invoke(composer: Composer, i: Int): Unit {
        // Only the first flags word gets the forced bit; changed1 is passed on as captured.
        val changedFlags = Updater.updateChangedFlags(changed or 1)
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
