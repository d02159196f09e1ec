/*
 * Switches the reader to page mode, initializes the callback on the main thread with the stored
 * tip flag, then updates the reading location.
 */
package com.soldavo.android.ui.comic

import android.content.SharedPreferences

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@ExperimentalFoundationApi
internal suspend fun ComicBookControllerImpl.setupInPageMode(panel: Panel) {
    try {
        mode = ComicReaderMode.PAGE

        // This defaults to false when the key was never written, so the tip counts as
        // unacknowledged.
        val comicTipAcknowledged = (prefs.level as SharedPreferences).getBoolean("comic_reader_tip", false)

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onInitialize(
                ComicReaderMode.PAGE,
                readingDirection,
                panel.page,
                pages,
                panels,
                comicTipAcknowledged
            )
        }
        // launch does not wait, so this call can run before onInitialize.
        updateLocationAndCheckForPostPlaySuggestion(panel.page, panel.index)
    } catch (ignore: Throwable) {
    }
}
