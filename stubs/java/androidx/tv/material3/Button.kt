// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry serves here:
// only the members the app calls, written from its calls. The button is an
// androidx.compose.material3 Surface whose colours and border follow focus and press.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
    val disabledContainerColor: Color,
    val disabledContentColor: Color
)

class ButtonBorder(
    val border: Border,
    val focusedBorder: Border,
    val pressedBorder: Border,
    val disabledBorder: Border,
    val focusedDisabledBorder: Border
)

object ButtonDefaults {
    /** The room between a button's edge and its content, as the library's default. */
    val ContentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 10.dp)

    /**
     * Every colour must be given here, while the tv-material ButtonDefaults.colors gives each one
     * a default from the theme.
     */
    fun colors(
        containerColor: Color,
        contentColor: Color,
        focusedContainerColor: Color,
        focusedContentColor: Color,
        pressedContainerColor: Color,
        pressedContentColor: Color,
        disabledContainerColor: Color,
        disabledContentColor: Color
    ) = ButtonColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor, disabledContainerColor, disabledContentColor
    )

    fun border(
        border: Border,
        focusedBorder: Border,
        pressedBorder: Border,
        disabledBorder: Border,
        focusedDisabledBorder: Border
    ) = ButtonBorder(border, focusedBorder, pressedBorder, disabledBorder, focusedDisabledBorder)
}

/** A pill-shaped button; pressed wins over focused when choosing colours and border. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors,
    border: ButtonBorder,
    content: @Composable RowScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // This stub's button never scales or glows on focus and takes no enabled flag, so the disabled
    // colours, the disabled border and focusedDisabledBorder are never picked; the tv-material
    // Button scales up on focus and uses the disabled set when enabled is false.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = CircleShape,
        color = when {
            pressed -> colors.pressedContainerColor
            focused -> colors.focusedContainerColor
            else -> colors.containerColor
        },
        contentColor = when {
            pressed -> colors.pressedContentColor
            focused -> colors.focusedContentColor
            else -> colors.contentColor
        },
        border = when {
            pressed -> border.pressedBorder
            focused -> border.focusedBorder
            else -> border.border
        }.border,
        interactionSource = interactionSource
    ) {
        Row(
            modifier = Modifier.defaultMinSize(minHeight = 40.dp).padding(ButtonDefaults.ContentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
