/*
 * Handles a ready page by updating the controller's shared position state and posting what depends
 * on it. The first call only marks the initial position as loaded, while later calls save and sync
 * the last location as a location change does. Bookmarks and highlights are fully refreshed once,
 * and after that only the current chapter's are posted.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PageReadyAction(
        private val impl: ReflowableEbookControllerImpl,
        private val currentPageInChapter: Int,
        private val activeBookmarkCfi: String,
        private val cfi: String
) {
    suspend fun run() {
        with(impl) {
            this.currentPageInChapter = this@PageReadyAction.currentPageInChapter
            this.activeBookmarkCfi = this@PageReadyAction.activeBookmarkCfi

            // The first ready page leaves lastLocation unchanged instead of recording the opening
            // position.
            if (!initialPositionLoaded) {
                initialPositionLoaded = true
            } else {
                lastLocation = createLastLocationForPosition(
                        this@PageReadyAction.currentPageInChapter,
                        this@PageReadyAction.cfi
                )
                scheduleLastLocationSync()
                checkForPostPlaySuggestion()
            }

            if (totalPages > 0) {
                postCurrentLocation()
            }

            if (locationsInitialized) {
                postBookmarksForCurrentChapter()
                postHighlightsForCurrentChapter()
            } else {
                refreshBookmarks()
                refreshHighlights()
                locationsInitialized = true
            }

            // Runs in a new main-dispatcher scope, so it happens after this call returns.
            CoroutineScope(Dispatchers.Main).launch {
                DefaultHighlightStyleAction(this@PageReadyAction.impl).run()
            }
        }
    }
}
