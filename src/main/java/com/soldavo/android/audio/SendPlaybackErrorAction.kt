/*
 * Passes a playlist item's id, subId, downloaded flag and error text to PlaybackErrorUtil for
 * reporting.
 */
package com.soldavo.android.audio

import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil

internal class SendPlaybackErrorAction(private val item: PlaylistItem,
                                      private val playbackError: String) {
    suspend operator fun invoke() {
        PlaybackErrorUtil.reportPlaybackError(item.id, item.subId, item.downloaded, playbackError)
    }
}
