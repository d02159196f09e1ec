/*
 * Bundles a comic's page bitmaps, PanelZoom entries and reading direction.
 */
package o.com.soldavo.android.ui.comic

import android.graphics.Bitmap

data class Comic(
    val pages: ArrayList<Bitmap>,
    val panels: ArrayList<PanelZoom>,
    val readingDirection: ReadingDirection
)
