/*
 * Draws the dialog's optional negative text button and emits nothing when the label is null. One
 * action is wired in two places: it is passed to activateOnEnter on a focusable modifier and used
 * as the button's onClick, so both routes run the same handler.
 */
package com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.soldavo.android.compose.common.activateOnEnter

import com.soldavo.android.compose.mobile.theme.LocalTypography
import com.soldavo.android.compose.mobile.theme.ColorKt.surface_transparent2
import com.soldavo.android.compose.mobile.theme.ColorKt.surface_transparentblue1
import com.soldavo.android.compose.mobile.theme.ColorKt.text1

/** Negative button of the message dialog; falls back to [onDismissRequest] when [onNegative] is not set. */
@Composable fun HooplaMessageDialogNegativeButton(
    negativeBtnText: String?,
    onNegative: (() -> Unit)?,
    onDismissRequest: () -> Unit
) {
    negativeBtnText?.let { buttonText ->
        val buttonFocusRequester = Modifier.focusable().activateOnEnter(
            remember(onNegative, onDismissRequest) {{
                // A non-null onNegative returns Unit, which is non-null, so the elvis runs
                // onDismissRequest only when onNegative is null.
                onNegative?.invoke()
                    ?: onDismissRequest()
            }}
        )

        // Positional arguments give the enabled container and content colors, then the disabled
        // pair. Each theme value is converted with toULong into Color's packed form.
        val negativeButtonColors = ButtonColors(
            Color(surface_transparent2.toULong()), Color(text1.toULong())
            , Color(surface_transparentblue1.toULong()), Color(text1.toULong())
        )

        TextButton(
            onClick = remember(onNegative, onDismissRequest) {{
                onNegative?.invoke()
                    ?: onDismissRequest()
            }},
            modifier = buttonFocusRequester,
            shape = RoundedCornerShape( 8.dp),
            colors = negativeButtonColors,
            content = { Text(text = buttonText, style = LocalTypography.current.buttonTextLarge) }
        )
    }
}
