package com.soldavo.android.audio

import com.soldavo.android.R
import com.soldavo.android.service.Framework

/**
 * Order of the audiobook bookmark list. The user preferences store the constant's name and read it
 * back with valueOf, so names must not change; RECENT is the default.
 */
enum class AudiobookBookmarkSortType(
    private val labelId: Int,
    val comparator: Comparator<AudiobookBookmarkListItem>
) {
    // Newest bookmark first.
    RECENT(R.string.recent_label, compareByDescending { it.timestamp });

    /**
     * Shown in the sort dialog; the label also serves as its content description.
     */
    val labelAndContentDescription: Pair<String, String>
        get() = Framework.getString(labelId).let { Pair(it, it) }
}
