/*
 * Renders a button's label as centered bold text in a row. The color is read from a shared
 * MutableState, so the label recomposes whenever that state is changed elsewhere.
 */
package com.soldavo.android.compose.tv.common.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.soldavo.android.compose.tv.theme.Variables

class DefaultButtonLabel(private val text: String, private val textColor: MutableState<Color>) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        // Weight 700 is bold, and the 16sp line height stays fixed whatever size the theme's
        // button text uses.
        Text(text=text, style=TextStyle(color=textColor.value, fontSize=Variables.FontSIzesButtonTextLarge, fontWeight=FontWeight(700), textAlign=TextAlign.Center, lineHeight=16.sp))
    }
}
