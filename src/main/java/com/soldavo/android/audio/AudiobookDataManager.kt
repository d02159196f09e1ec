package com.soldavo.android.audio

/**
 * Audiobook bookmarks, kept on the server and in the local store; offline changes are marked
 * with an AudiobookSyncAction and sent by synchronizeAudiobookBookmarks.
 */
interface AudiobookDataManager {
    suspend fun addAudiobookBookmark(contentId: Long, bookmark: AudiobookBookmark): AudiobookBookmark

    suspend fun deleteAudiobookBookmark(contentId: Long, bookmark: AudiobookBookmark): Boolean

    suspend fun updateAudiobookBookmark(contentId: Long, bookmark: AudiobookBookmark): Boolean

    suspend fun synchronizeAudiobookBookmarks()

    fun downloadAudiobookBookmarks(contentId: Long)

    suspend fun fetchBookmarks(contentId: Long): List<AudiobookBookmark>
}
