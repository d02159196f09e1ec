/*
 * Puts the reader in panel mode, then finds the first panel on the page whose rectangle holds the
 * tapped point, zooms to it and records its page and panel as the reading location.
 */
package com.soldavo.android.ui.comic

import android.content.SharedPreferences
import android.graphics.Rect
import com.soldavo.android.dao.VideoPrefsDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ComicBookControllerImpl.setupInPanelMode(page: Page, x: Int, y: Int) {
    try {
        mode = ComicReaderMode.PANEL
        page.panels.forEach { panel ->
            if (Rect(panel.x, panel.y, panel.x + panel.width, panel.y + panel.height).contains(x, y)) {
                val tipShown: Boolean = ((prefs as VideoPrefsDao).mShimmer as SharedPreferences)
                    .getBoolean("comic_reader_tip", false)
                // move the reader onto the tapped panel on the main thread
                CoroutineScope(Dispatchers.Main).launch {
                    zoomToPanel(panel, tipShown)
                }

                val panelPage: Int = panel.page
                val panelIndex: Int = panel.index
                updateLocationAndCheckForPostPlaySuggestion(panelPage, panelIndex)
                // Overlapping panels resolve to the earlier one in page.panels; with no match, the
                // mode stays PANEL and no location is recorded.
                return
            }
        }
    } catch (e: Throwable) {
    }
}
