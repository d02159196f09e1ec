/*
 * Carries a bookmark's stored fields plus ready-to-show text for its creation time and position,
 * built from an AudiobookBookmark with a caller-supplied date format.
 */
package com.soldavo.android.audio

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/**
 * note is the only var, so it can be edited in place while every other field stays fixed.
 */
data class AudiobookBookmarkListItem(
    val id: String,
    val seconds: Int,
    val timestamp: Long,
    val chapterListIndex: Int,
    val label: String,
    val timestampLabel: String,
    val positionLabel: String,
    var note: String
) : Serializable {

    /**
     * A timestamp of 0 or less, including the bookmark default 0L, gives an empty timestampLabel
     * instead of a formatted date.
     */
    constructor(
        bookmark: AudiobookBookmark,
        dateFormat: SimpleDateFormat,
        positionLabel: String
    ) : this(
        bookmark.id,
        bookmark.seconds,
        bookmark.timestamp,
        bookmark.chapterListIndex,
        bookmark.label,
        if (bookmark.timestamp > 0L) dateFormat.format(Date(bookmark.timestamp)) else "",
        positionLabel,
        bookmark.note
    )

}
