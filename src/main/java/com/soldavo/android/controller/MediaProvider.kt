/*
 * Supplies media playback plumbing: a browser connection manager, and a media controller built for
 * a given context from a session token.
 */
package com.soldavo.android.controller

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.soldavo.android.audio.MediaBrowserConnectionManager

interface MediaProvider {

    fun getConnectionManager(): MediaBrowserConnectionManager

    fun getMediaController(context: Context, token: MediaSessionCompat.Token): MediaControllerCompat

}
