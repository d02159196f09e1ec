/*
 * Shows a dialog title as a heading in the medium heading style; the heading can take focus and
 * carries semantics properties.
 */
package o.com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import o.com.soldavo.android.compose.mobile.theme.LocalTypography
import com.soldavo.android.image.coil.compose.`UtilsKt$$ExternalSyntheticLambda1`

class TitleContent(private val title: String?) {

    @Composable
    operator fun invoke() {
        // A null title draws nothing, so no focusable heading is added.
        if (title != null) {
            // The properties are built inside remember, so the same object is reused across
            // recompositions rather than rebuilt each time; mergeDescendants is false, so child
            // semantics stay separate.
            androidx.compose.material3.Text(
                text = title,
                modifier = Modifier.semantics(
                    mergeDescendants = false,
                    properties = remember { `UtilsKt$$ExternalSyntheticLambda1`(17) }
                ).focusable(),
                style = LocalTypography.current.headingMedium
            )
        }
    }

}
