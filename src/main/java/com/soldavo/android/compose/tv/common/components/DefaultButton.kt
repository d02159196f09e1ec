package com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.soldavo.android.compose.tv.theme.Variables

/** Blue-filled button; focus turns it light with dark text. */
@Composable
fun PrimaryButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    DefaultButton(text, modifier, onClick, Variables.ColorsSurfacesPrimaryBlueButton, 0)
}

/** Unfilled button; focus turns it light with dark text. */
@Composable
fun SecondaryButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    DefaultButton(text, modifier, onClick, Color.Transparent, 1)
}

/** Unfilled button like the secondary one. */
@Composable
fun TertiaryButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    DefaultButton(text, modifier, onClick, Color.Transparent, 2)
}

/**
 * The colours live in states that DefaultButtonFocusListener swaps on focus; variant
 * picks the unfocused fill there.
 */
@Composable
private fun DefaultButton(text: String, modifier: Modifier, onClick: () -> Unit, fill: Color, variant: Int) {
    val textColor = remember { mutableStateOf(Variables.ColorsTextText1) }
    val backgroundColor = remember { mutableStateOf(fill) }
    val border = Border(BorderStroke(1.dp, Variables.ColorsTextText1))
    Button(
        onClick = onClick,
        modifier = modifier.onFocusChanged(DefaultButtonFocusListener(textColor, backgroundColor, variant)),
        colors = ButtonDefaults.colors(
            backgroundColor.value, textColor.value, backgroundColor.value, textColor.value,
            backgroundColor.value, textColor.value, backgroundColor.value, textColor.value
        ),
        border = ButtonDefaults.border(border, border, border, border, border)
    ) {
        DefaultButtonLabel(text, textColor)(this)
    }
}
