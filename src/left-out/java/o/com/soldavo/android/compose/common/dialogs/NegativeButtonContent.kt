/*
 * Draws a dialog's negative button, or nothing when no label is given; clicking it and pressing
 * Enter while it is focused run the same action.
 */
package o.com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import o.com.soldavo.android.compose.mobile.theme.LocalTypography
import o.com.soldavo.android.compose.mobile.theme.surface_transparent2
import o.com.soldavo.android.compose.mobile.theme.surface_transparentblue1
import o.com.soldavo.android.compose.mobile.theme.text1
import kotlin.text.activateOnEnter

class NegativeButtonContent(
    private val negativeBtnText: String?,
    private val onNegative: (() -> Unit)?,
    private val onDismissRequest: () -> Unit
) {

    @Composable
    operator fun invoke() {
        if (negativeBtnText != null) {
            // If onNegative is null, the safe call yields null and onDismissRequest runs; if it is
            // set, it returns Unit, so dismiss is skipped. The colors are given as container,
            // content, disabled container and disabled content.
            TextButton(onClick = {
                onNegative?.invoke() ?: onDismissRequest()
            }, modifier = Modifier.focusable().activateOnEnter {
                // This must mirror the click action, or Enter and taps would behave differently.
                onNegative?.invoke() ?: onDismissRequest()
            }, colors = ButtonColors(
                surface_transparent2,
                text1,
                surface_transparentblue1,
                text1
            ), shape = RoundedCornerShape(8.dp)) {
                androidx.compose.material3.Text(
                    text = negativeBtnText,
                    style = LocalTypography.current.buttonTextLarge
                )
            }
        }
    }

}
