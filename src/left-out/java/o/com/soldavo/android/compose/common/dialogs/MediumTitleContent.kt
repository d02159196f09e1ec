/*
 * Shows a dialog title as medium text; the title is fixed when the object is built and drawn each
 * time it is invoked.
 */
package o.com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import o.com.soldavo.android.compose.mobile.theme.LocalTypography

class MediumTitleContent(private val title: String) {

    @Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = title,
            modifier = Modifier.focusable(),
            style = LocalTypography.current.textMedium
        )
    }

}
