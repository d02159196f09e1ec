/*
 * Copies a content item's chapters. When playback time is positive, it rebuilds the last chapter
 * with the time elapsed since that chapter's start, plus that time formatted by formatTimeHMS.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.bean.PlayableContent

fun getChapterList(playableContentDetails: PlayableContent?, currentMediaTime: Int): MutableList<AudiobookChapter> {
    val audiobookChapters: MutableList<AudiobookChapter> = playableContentDetails?.audiobookChapters?.toMutableList() ?: mutableListOf()
    if (audiobookChapters.isNotEmpty() && currentMediaTime > 0) {
        val audiobookChapter = audiobookChapters.last()
        // For example, time 5400 with a last start of 3600 gives 1800. A time before the start
        // yields a negative value, which is not clamped.
        val cmt = currentMediaTime - audiobookChapter.chapterStart
        audiobookChapters[audiobookChapters.lastIndex] = AudiobookChapter(audiobookChapter.id,
            audiobookChapter.title,
            audiobookChapter.chapterStart,
            cmt,
            formatTimeHMS(cmt),
            audiobookChapter.chapterListIndex)
    }
    return audiobookChapters
}
