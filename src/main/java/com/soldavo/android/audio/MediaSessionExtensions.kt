/*
 * Adds isPlaying, which is true only when the playback state equals STATE_PLAYING.
 */
package com.soldavo.android.audio

import android.support.v4.media.session.PlaybackStateCompat

val PlaybackStateCompat.isPlaying: Boolean
    get() = this.state == PlaybackStateCompat.STATE_PLAYING
