package com.soldavo.android.audio

import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat

import com.soldavo.android.ui.leanback.graphics.BoundsRule

/**
 * Serves the AudioService's browse tree; validator decides which callers may browse it.
 */
interface MediaBrowserManager {
    val validator: BoundsRule

    fun sendMediaItemsForParent(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>)
}
