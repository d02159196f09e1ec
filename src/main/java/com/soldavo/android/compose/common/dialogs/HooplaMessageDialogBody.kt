/*
 * Shows the dialog's message text in the theme's medium text style, made focusable so key or D-pad
 * focus can land on it.
 */
package com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.soldavo.android.compose.mobile.theme.LocalTypography

@Composable fun HooplaMessageDialogBody(title: String) {
    Text(
        text = title,
        modifier = Modifier.focusable(),
        style = LocalTypography.current.textMedium
    )
}
