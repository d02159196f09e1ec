/*
 * Shows the optional dialog title in the medium heading style, or nothing when it is null.
 */
package com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import com.soldavo.android.compose.mobile.theme.LocalTypography

@Composable fun HooplaMessageDialogTitle(title: String?) {
    title?.let {
        Text(
            text = it,
            modifier = Modifier
                .semantics { heading() }
                .focusable(),
            style = LocalTypography.current.headingMedium
        )
    }
}
