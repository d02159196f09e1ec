/*
 * Cancels any pending terms check and starts a new one on dispatcher, then updates the location
 * and checks for a post-play suggestion.
 */
package com.soldavo.android.ui.comic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun ComicBookControllerImpl.onPageChanged(pageIndex: Int, panelIndex: Int) {
    termsStatusCheckJob?.cancel()
    termsStatusCheckJob = CoroutineScope(dispatcher).launch {
        checkTermsStatusOnPageChange()
    }

    updateLocationAndCheckForPostPlaySuggestion(pageIndex, panelIndex)
}
