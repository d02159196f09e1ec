/*
 * Holds one saved audiobook position with its chapter index, note and label as a serializable
 * value, and can be rebuilt from the list item shown in the bookmark list.
 */
package com.soldavo.android.audio

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; an unset
 * chapterListIndex stays -1.
 */
@Keep
data class AudiobookBookmark(
    val id: String = "",
    val timestamp: Long = 0L,
    val seconds: Int = 0,
    val chapterListIndex: Int = -1,
    val note: String = "",
    val label: String = ""
) : Serializable {

    /**
     * Copies the six stored fields back from a list item, dropping its formatted timestampLabel
     * and positionLabel.
     */
    constructor(audiobookBookmarkListItem: AudiobookBookmarkListItem) : this(
        audiobookBookmarkListItem.id,
        audiobookBookmarkListItem.timestamp,
        audiobookBookmarkListItem.seconds,
        audiobookBookmarkListItem.chapterListIndex,
        audiobookBookmarkListItem.note,
        audiobookBookmarkListItem.label
    )

}
