/*
 * Saves an updated bookmark via the data manager, replaces the matching entry in bookmarkList,
 * then sorts it by the saved sort type and posts it to the callback on the main thread; on failure
 * an error message is posted as well.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.audio.AudiobookDataManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.sqlite.PostPlayInfoTableHelper

suspend fun AudiobookPlayerControllerImpl.updateBookmarkInList(item: AudiobookBookmarkListItem) {
    try {
        // A false save result is thrown so it takes the same error path.
        if (!(dataManager as AudiobookDataManagerImpl).updateAudiobookBookmark(contentId, AudiobookBookmark(item))) {
            throw Exception()
        }

        // Entries match on seconds; with no match, indexOfFirst gives -1, removeAt throws, and the
        // error path runs.
        bookmarkList.removeAt(bookmarkList.indexOfFirst { it.seconds == item.seconds })
        bookmarkList.add(item)
    } catch (e: Throwable) {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(Framework.getString(R.string.generic_error))
            }
        } finally {
            // The list is re-sorted and re-published even when the update failed
            sortAndNotifyBookmarks()
        }
        return
    }

    sortAndNotifyBookmarks()
}

private fun AudiobookPlayerControllerImpl.sortAndNotifyBookmarks() {
    val sortType: AudiobookBookmarkSortType = (userPreferences as PostPlayInfoTableHelper).audiobookBookmarkSortType
    bookmarkList.sortWith(sortType.comparator)
    CoroutineScope(Dispatchers.Main).launch {
        callback?.onBookmarkListItems(bookmarkList, hasChapters(), sortType)
    }
}
