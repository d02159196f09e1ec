/*
 * Records a reader position reported by the view: it copies the page and active bookmark into the
 * controller, rebuilds and schedules a sync of the last location, checks for a post-play
 * suggestion, and posts the location only while totalPages is positive.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class LocationChangedAction(
        private val impl: ReflowableEbookControllerImpl,
        private val currentPageInChapter: Int,
        private val activeBookmarkCfi: String,
        private val cfi: String
) {
    suspend fun run() {
        with(impl) {
            this.currentPageInChapter = this@LocationChangedAction.currentPageInChapter
            this.activeBookmarkCfi = this@LocationChangedAction.activeBookmarkCfi
            lastLocation = createLastLocationForPosition(
                    this@LocationChangedAction.currentPageInChapter,
                    this@LocationChangedAction.cfi
            )
            scheduleLastLocationSync()
            checkForPostPlaySuggestion()

            if (totalPages > 0) {
                postCurrentLocation()
            }
        }
    }
}
