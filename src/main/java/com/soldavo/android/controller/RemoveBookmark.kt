/*
 * Removes a bookmark: the data manager deletes it for contentId, and only on success is it dropped
 * from bookmarkList. The list is then re-sorted by the stored sort preference and sent to the
 * callback; both the error and list notifications are launched on a Main scope and not awaited.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.audio.AudiobookDataManagerImpl
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun AudiobookPlayerControllerImpl.removeBookmark(
    bookmarkListItem: AudiobookBookmarkListItem
) {
    val mainScope = CoroutineScope(Dispatchers.Main)

    var error: Throwable? = null

    try {
        if ((dataManager as AudiobookDataManagerImpl).deleteAudiobookBookmark(contentId, AudiobookBookmark(bookmarkListItem))) {
            bookmarkList.remove(bookmarkListItem)
        } else {
            // A false delete result goes down the same error path as an exception.
            throw Exception()
        }
    } catch (t: Throwable) {
        error = t
    }

    if (error != null) {
        mainScope.launch {
            notifyBookmarkRemoveError()
        }
    }

    // Runs even after a failure, so the callback still gets the list.
    sortBookmarks(mainScope)
}

private fun AudiobookPlayerControllerImpl.sortBookmarks(
    mainScope: CoroutineScope
) {
    val audiobookBookmarkSortType = (userPreferences as PostPlayInfoTableHelper).audiobookBookmarkSortType
    bookmarkList.sortWith(audiobookBookmarkSortType.comparator)
    mainScope.launch {
        notifyBookmarkListItems(audiobookBookmarkSortType)
    }
}
