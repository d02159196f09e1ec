/*
 * Passes bookmarkList, hasChapters() and the given sort type to the callback, skipped when
 * callback is null.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.AudiobookBookmarkSortType

internal suspend fun AudiobookPlayerControllerImpl.notifyBookmarkListItems(
    audiobookBookmarkSortType: AudiobookBookmarkSortType
) {
    callback?.onBookmarkListItems(bookmarkList, hasChapters(), audiobookBookmarkSortType)
}
