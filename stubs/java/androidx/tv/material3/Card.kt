// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry serves here:
// only the members the app calls, written from its calls. The card is an
// androidx.compose.material3 Surface whose shape follows focus and press.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

class CardShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape)

object CardDefaults {
    fun shape(shape: Shape, focusedShape: Shape, pressedShape: Shape) = CardShape(shape, focusedShape, pressedShape)
}

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: CardShape,
    content: @Composable ColumnScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Only the shape follows focus and press in this stub; the tv-material Card also scales up on
    // focus.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = when {
            pressed -> shape.pressedShape
            focused -> shape.focusedShape
            else -> shape.shape
        },
        interactionSource = interactionSource
    ) {
        Column(content = content)
    }
}
