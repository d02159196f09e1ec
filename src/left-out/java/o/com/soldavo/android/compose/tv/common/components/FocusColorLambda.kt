package o.com.soldavo.android.compose.tv.common.components

import androidx.compose.runtime.MutableState

import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.graphics.Color
import o.com.soldavo.android.compose.tv.theme.Variables
import kotlin.Unit
import kotlin.jvm.functions.Function1

// Focus handler that sets a button's text and background colors from its focus state
class FocusColorLambda(val textColor: MutableState<Color>, val backgroundColor: MutableState<Color>, val classId: Int) :
    Function1<FocusState, Unit> {
    /**
     * classId picks the variant: 0 keeps the primary blue background when unfocused, any other
     * value a transparent one.
     */
    override fun invoke(focusState: FocusState): Unit {
        when (classId) {
            0 -> {
                // The cast assumes the FocusStateImpl implementation; any other FocusState throws
                // ClassCastException here.
                val impl = focusState as FocusStateImpl
                // the text takes the dark color while the button is focused
                textColor.value =
                    Color(if (impl.isFocused) (Variables.ColorsTextTextDark1) else Variables.ColorsTextText1)
                // the background takes the text color while focused, the primary button color otherwise
                backgroundColor.value =
                    Color(if (impl.isFocused) (Variables.ColorsTextText1) else Variables.ColorsSurfacesPrimaryBlueButton)
            }

            else -> {
                val impl = focusState as FocusStateImpl
                // the text takes the dark color while the button is focused
                textColor.value =
                    Color(if (impl.isFocused) (Variables.ColorsTextTextDark1) else Variables.ColorsTextText1)
                // the background takes the text color while focused and is transparent otherwise
                backgroundColor.value =
                    if (impl.isFocused) Color(Variables.ColorsTextText1) else Color.Transparent
            }
        }
        // Both variants set both colors on every focus change, so the two states never disagree.
        return Unit.INSTANCE
    }
}
