/*
 * Adds two PlaybackAction variants: a plain Play and a PlayChapter carrying its chapter.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.AudiobookChapter

interface ABPlaybackAction : PlaybackAction {
    data object Play : ABPlaybackAction
    data class PlayChapter(val chapter: AudiobookChapter) : ABPlaybackAction
}
