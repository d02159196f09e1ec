/*
 * Small function objects that Compose callbacks can take in place of lambdas, each writing into
 * one MutableState. Focus changes set a text color or a focused flag. An image load error raises a
 * flag, and text input is stored unchanged.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color

import coil.compose.AsyncImagePainter

import com.soldavo.android.compose.tv.theme.Variables

internal class SignInStateSetter(
    private val state: MutableState<Color>
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        // Dark text while focused, the regular text color otherwise.
        state.value = if (focusState.isFocused) Variables.ColorsTextTextDark1 else Variables.ColorsTextText1
    }

}

internal class SignInFocusSetter(
    private val state: MutableState<Boolean>
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        // hasFocus also counts focus held by a child, so a container stays marked while focus is
        // inside it.
        state.value = focusState.isFocused || focusState.hasFocus
    }

}

internal class SignInImageErrorSetter(
    private val state: MutableState<Boolean>
) : (AsyncImagePainter.State.Error) -> Unit {

    override fun invoke(error: AsyncImagePainter.State.Error) {
        // Only ever sets true; nothing here resets it.
        state.value = true
    }

}

internal class SignInTextSetter(
    private val state: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        state.value = text
    }

}
