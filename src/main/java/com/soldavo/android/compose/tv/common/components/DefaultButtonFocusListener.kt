package com.soldavo.android.compose.tv.common.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import com.soldavo.android.compose.tv.theme.Variables

class DefaultButtonFocusListener(private val textColor: MutableState<Color>, private val backgroundColor: MutableState<Color>, private val variant: Int) : (FocusState) -> Unit{
    override fun invoke(it: FocusState) {
        // Focus always switches to dark text on a light fill.
        val isFocused = it.isFocused
        textColor.value = if (isFocused) Variables.ColorsTextTextDark1 else Variables.ColorsTextText1
        // Only variant 0 keeps its blue fill when unfocused; every other id goes transparent.
        when (variant) {
            0 -> backgroundColor.value = if (isFocused) Variables.ColorsTextText1 else Variables.ColorsSurfacesPrimaryBlueButton
            // Unfocused buttons of this kind have no fill
            else -> backgroundColor.value = if (isFocused) Variables.ColorsTextText1 else Color.Transparent
        }
    }
}
