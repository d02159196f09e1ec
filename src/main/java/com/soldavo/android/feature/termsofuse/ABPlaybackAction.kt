/*
 * Audiobook playback commands within PlaybackAction: play a given chapter, or a plain Play.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.AudiobookChapter

sealed interface ABPlaybackAction : PlaybackAction {
    data class PlayChapter(val chapter: AudiobookChapter) : ABPlaybackAction
    data object Play : ABPlaybackAction
}
