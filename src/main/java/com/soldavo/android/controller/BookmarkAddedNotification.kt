/*
 * Reports the controller's bookmark list, whether it has chapters, and the given sort type to the
 * callback, if one is set.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.AudiobookBookmarkSortType

class BookmarkAddedNotification(
    private val impl: AudiobookPlayerControllerImpl,
    private val sortType: AudiobookBookmarkSortType
    ) {
    suspend fun run() {
        impl.callback?.onBookmarkAdded(impl.bookmarkList, impl.hasChapters(), sortType)
    }
}
