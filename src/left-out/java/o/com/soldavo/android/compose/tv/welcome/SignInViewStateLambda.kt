/*
 * Writes to one shared MutableState from a focus, image-load or text callback, with classId
 * choosing how the argument is read and what is stored. The focus branches store a colour from
 * Variables or a Boolean, the image-error branches store true, and the text branches store the
 * string, so the type held in state depends on classId. Every call returns Unit.
 */
package o.com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.FocusStateImpl
import coil.compose.AsyncImagePainter
import o.com.soldavo.android.compose.tv.theme.Variables
import kotlin.Unit
import kotlin.jvm.functions.Function1

/**
 * Writes a value derived from a callback argument into [state];
 * [classId] selects how the value is derived.
 */
class SignInViewStateLambda(
    @JvmField val state: MutableState<Any?>,
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        when (classId) {
            0, 1 -> {
                // The cast to FocusStateImpl throws for any other FocusState type. Focused selects
                // ColorsTextTextDark1; otherwise ColorsTextText1 is stored.
                val focusState = arg as FocusState
                state.value = if ((focusState as FocusStateImpl).isFocused) Variables.ColorsTextTextDark1
                else Variables.ColorsTextText1
            }
            2 -> {
                val focusState = arg as FocusState
                val focusStateImpl = focusState as FocusStateImpl
                // True when this node is focused or focus is held inside it.
                state.value = focusStateImpl.isFocused || focusStateImpl.hasFocus
            }
            3, 4 -> {
                // The cast only confirms that the load failed and no error detail is read. Nothing
                // here sets the flag back to false.
                arg as AsyncImagePainter.State.Error
                state.value = true
            }
            5 -> {
                val focusState = arg as FocusState
                state.value = if ((focusState as FocusStateImpl).isFocused) Variables.ColorsTextTextDark1
                else Variables.ColorsTextText1
            }
            6, 7 -> {
                // Stores the new text unchanged; a non-String argument throws ClassCastException.
                state.value = arg as String
            }
            else -> {
                // Any classId below 0 or above 7 uses the same focus-to-colour rule as 0, 1 and 5.
                val focusState = arg as FocusState
                state.value = if ((focusState as FocusStateImpl).isFocused) Variables.ColorsTextTextDark1
                else Variables.ColorsTextText1
            }
        }
        return Unit.INSTANCE
    }
}
