/*
 * Renders the favorites empty state of a BrandedFavoritesFragment as Compose content, with
 * behavior chosen by the id given at construction. An id of 0 wraps a fresh instance with id 1 in
 * MaterialTheme. Any other id loads the title and subtitle strings and shows MyHooplaEmptyState.
 */
package o.com.soldavo.android.ui.fragment.myhoopla

import android.content.Context
import android.content.res.Configuration
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.myhoopla.BrandedFavoritesFragment
import o.com.soldavo.android.service.Framework
import com.soldavo.android.ui.uiutils.UuidKt.Companion.MyHooplaEmptyState

class BrandedFavoritesOnDataLoaded(
    private val fragment: BrandedFavoritesFragment,
    private val id: Int,
) {
    @Composable
    operator fun invoke() = when (id) {
        0 -> MaterialTheme {
            // The nested instance takes the else branch, so the theme is applied exactly once
            // around the content.
            BrandedFavoritesOnDataLoaded(fragment, 1)()
        }

        else -> {
            val title = fragment.getString(R.string.my_hoopla_empty_state_title_favorites)
            val subtitle = fragment.getString(R.string.my_hoopla_empty_state_subtitle_favorites)
            val context: Context? = fragment.requireActivity()
            // no artwork on smartphones held in landscape
            val artwork =
                if (Framework.instance.deviceConfiguration.isSmartphone(false) &&
                    context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    // Artwork is dropped only when both tests hold, so a non-smartphone in
                    // landscape still gets the heart.
                    null
                } else {
                    R.drawable.heart
                }
            MyHooplaEmptyState(
                "",
                title,
                subtitle,
                artwork,
            )
        }
    }
}
