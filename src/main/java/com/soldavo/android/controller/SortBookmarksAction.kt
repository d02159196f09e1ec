/*
 * Sorts the shared bookmark list in place, saves the sort type to preferences, then sends the
 * sorted list to the callback on the main thread.
 */
package com.soldavo.android.controller

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SortBookmarksAction(
    private val impl: AudiobookPlayerControllerImpl,
    private val sortType: AudiobookBookmarkSortType
) {
    fun run() {
        // The sort is stable, so equal bookmarks keep their order.
        impl.bookmarkList.sortWith(sortType.comparator)

        // persist the chosen sort type
        val helper: SQLiteOpenHelper = impl.userPreferences as PostPlayInfoTableHelper
        try {
            val values = ContentValues()
            values.put("ab_bookmark_sort_type", sortType.name)
            // A null where clause updates every row of user_preferences; write failures are
            // ignored and the sort still applies.
            helper.writableDatabase.update("user_preferences", values, null, null)
        } catch (e: Throwable) {}

        CoroutineScope(Dispatchers.Main).launch {
            impl.callback?.onBookmarkListItems(impl.bookmarkList, impl.hasChapters(), sortType)
        }
    }
}
