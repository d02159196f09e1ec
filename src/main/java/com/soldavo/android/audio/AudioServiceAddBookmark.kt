/*
 * Adds a bookmark for the current playlist item at the given position, unless one already exists
 * at that second. It labels the bookmark with the title of the chapter containing that position
 * and broadcasts the saved result.
 */
package com.soldavo.android.audio

import android.content.Intent
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.getChapterList
import java.util.Date
import com.soldavo.android.service.Framework

/**
 * AudioService extension functionality
 */
internal suspend fun AudioService.addBookmark(position: Long, duration: Long) {
    val contentId = playlist[currentPlaylistItem].id!!
    // A position of -1 keeps seconds at -1. Otherwise milliseconds are truncated, so 125500
    // becomes 125.
    var timeInSeconds = -1
    if (position != -1L) {
        timeInSeconds = (position / 1000).toInt()
    }

    val audiobookDataManager = Framework.instance.audiobookDataManager as AudiobookDataManagerImpl
    val currentBookmarks = audiobookDataManager.fetchBookmarks(contentId)
    // Duplicates are matched on whole seconds, so two positions within the same second yield one
    // bookmark.
    if (currentBookmarks.stream().anyMatch { it.seconds == timeInSeconds }) {
        return
    }

    val contentDetails = Framework.instance.playableContentDataStore.get(contentId)
    val chapterList = getChapterList(contentDetails, (duration / 1000).toInt())
    // Chapter ranges are half-open: start 120 with duration 60 covers 120 to 179.
    val currentChapter = chapterList.firstOrNull { timeInSeconds >= it.chapterStart && timeInSeconds < it.chapterStart + it.chapterDuration }
    val chapterListIndex: Int = currentChapter?.chapterListIndex ?: -1

    val createdTime = Date().time
    DateTime(createdTime)

    // The label is empty when no chapter matched, since getOrNull(-1) returns null.
    val bookmark = AudiobookBookmark(label = (chapterList.getOrNull(chapterListIndex)?.title) ?: "",
            timestamp = createdTime,
            seconds = timeInSeconds,
            chapterListIndex = chapterListIndex)

    val savedBookmark = audiobookDataManager.addAudiobookBookmark(contentId, bookmark)
    sendBroadcast(Intent().apply {
        action = "AudioService:ACTION_BOOKMARK_ADDED"
        putExtra("AudioService:EXTRA_AUDIOBOOK_BOOKMARK", savedBookmark)
    })
}
