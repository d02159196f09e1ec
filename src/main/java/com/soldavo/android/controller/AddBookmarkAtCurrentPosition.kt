/*
 * Adds a bookmark at the player's current position unless one already sits at that exact second,
 * saves it through the data manager, appends it to the controller's in-memory list and re-sorts
 * that list, then reports the list to the callback on the main thread. All state is read from and
 * written to the shared AudiobookPlayerControllerImpl. Any Throwable is turned into a generic
 * error message on the main thread.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.util.DateTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddBookmarkAtCurrentPosition(
    private val impl: AudiobookPlayerControllerImpl
    ) {
    suspend fun run() {
        try {
            // With no media controller the position falls back to 0, so the bookmark goes at
            // second 0.
            val position = if (impl.mediaController != null) impl.positionInSeconds(impl.mediaController!!) else 0

            for (bookmark in impl.bookmarkList) {
                if (bookmark.seconds == position) {
                    // if there is already a bookmark at this position, quit.
                    return
                }
            }

            val sdf = SimpleDateFormat("MMMM d yyyy \u2022 h:mm aa", Locale.getDefault())
            val sortType = impl.userPreferences.audiobookBookmarkSortType
            val time = Date().time
            DateTime(time)
            // The index is -1 when there are no chapters, and the title is empty whenever the
            // current index is out of range.
            val chapterIndex = if(impl.chapterList.isEmpty()) -1 else impl.currentChapterIndex
            val chapterTitle = impl.chapterList.getOrNull(impl.currentChapterIndex)?.title ?: ""
            var bookmark = AudiobookBookmark("", time, position, chapterIndex, "", chapterTitle)

            // The saved bookmark returned by the data manager replaces the local one.
            bookmark = impl.dataManager.addAudiobookBookmark(impl.contentId, bookmark)
            bookmark = impl.addMissingAttributes(bookmark)

            val label = impl.getPositionLabel(bookmark)
            val bookmarkListItem = AudiobookBookmarkListItem(bookmark, sdf, label)

            impl.bookmarkList.add(bookmarkListItem)
            // Re-sorting after the append keeps the list in the user's chosen order.
            impl.bookmarkList.sortWith(sortType.comparator)

            CoroutineScope(Dispatchers.Main).launch {
                impl.callback?.onBookmarkAdded(impl.bookmarkList, impl.hasChapters(), sortType)
            }
        } catch (e: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                impl.callback?.onError(Framework.getString(R.string.generic_error))
            }
        }
    }
}
