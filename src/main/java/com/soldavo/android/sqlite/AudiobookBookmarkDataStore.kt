package com.soldavo.android.sqlite

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookSyncAction
import com.soldavo.android.hls.DataService

/**
 * Every write except delete records an AudiobookSyncAction, which fetchBookmarks later matches on.
 */
interface AudiobookBookmarkDataStore : DataService {
    /**
     * Create an audiobook bookmark.
     *
     * @param audiobookId the audiobook ID
     * @param bookmark the bookmark
     * @param syncAction the sync action associated with this bookmark
     */
    fun createBookmark(audiobookId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction)

    /**
     * Delete an audiobook bookmark.
     *
     * @param audiobookId the audiobook ID
     * @param bookmark the bookmark
     */
    fun deleteBookmark(audiobookId: Long, bookmark: AudiobookBookmark)

    /**
     * Updates an audiobook bookmark.
     *
     * @param audiobookId the audiobook ID
     * @param bookmark the bookmark
     * @param syncAction the sync action associated with this bookmark
     */
    fun updateBookmark(audiobookId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction)

    /**
     * Mark an audiobook bookmark by updating its [SYNC_ACTION] (usually after a successful user
     * action)
     *
     * @param audiobookId the audiobook ID
     * @param bookmark the bookmark
     * @param syncAction the sync action to update this bookmark with
     */
    fun markBookmark(audiobookId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction)

    /**
     * Fetch [AudiobookBookmark]s where the sync action equals the passed in value.
     *
     * @param back if we should include deleted bookmarks or not
     * @param syncAction the sync action to match
     * @return map of [AudiobookBookmark]s with the audiobook ID as the key
     */
    fun fetchBookmarks(back: Boolean, syncAction: AudiobookSyncAction): Map<Long, MutableList<AudiobookBookmark>>

    /**
     * Fetch all [AudiobookBookmark]s for a given [Audiobook].
     *
     * @param audiobookId the audiobook ID
     * @return list of [AudiobookBookmark]s for the passed in audiobook
     */
    fun fetchAllBookmarksExceptDeletedOffline(audiobookId: Long): MutableList<AudiobookBookmark>

    /**
     * Fetch the [AudiobookBookmark.syncAction] for a given bookmark.
     *
     * @param audiobookId the audiobook ID
     * @param bookmark the bookmark to fetch the sync action for
     * @return the sync action if a bookmark exists for this title, null if not (or unable to fetch)
     */
    fun fetchSyncAction(audiobookId: Long, bookmark: AudiobookBookmark): AudiobookSyncAction?

    /**
     * Delete all synchronized bookmarks for an [Audiobook].
     *
     * @param audiobookId the audiobook ID
     */
    fun deleteAllSynchronizedBookmarks(audiobookId: Long)
}
