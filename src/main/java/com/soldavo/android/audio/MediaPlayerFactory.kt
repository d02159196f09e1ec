package com.soldavo.android.audio

import android.content.Context

import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.audio.exoplayer.ExoMediaPlayer

/**
 * Makes the player that read-along ebooks use for their page audio.
 */
object MediaPlayerFactory {

    @JvmStatic
    fun newInstance(context: Context, attributes: MediaAnalyticAttributes): MediaPlayer {
        return ExoMediaPlayer(context, attributes)
    }
}
