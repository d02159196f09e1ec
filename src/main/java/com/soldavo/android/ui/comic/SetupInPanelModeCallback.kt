/*
 * Initializes the callback in panel mode with the given tip flag.
 */
package com.soldavo.android.ui.comic

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi

@ExperimentalFoundationApi
@ExperimentalMaterialApi
internal suspend fun ComicBookControllerImpl.setupInPanelModeCallback(
    panel: Panel,
    comicTipAcknowledged: Boolean
) {
    // This passes panel.index as the position, where page mode passes panel.page.
    callback?.onInitialize(
        ComicReaderMode.PANEL,
        readingDirection,
        panel.index,
        pages,
        panels,
        comicTipAcknowledged
    )
}
