/*
 * Click listener that hands its bookmark item to the fragment's callback as an edit request, doing
 * nothing when that callback is null.
 */
package com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.ui.fragment.AudiobookBookmarkListFragment

class AudiobookBookmarkClickListener(
    private val fragment: AudiobookBookmarkListFragment,
    private val item: AudiobookBookmarkListItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.callback?.onEditBookmark(item)
    }
}
