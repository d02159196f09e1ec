/*
 * Declares the URL builders for playback positions, sessions and play events.
 */
package com.soldavo.android.webservices.manager

interface PlaybackWebServiceUrlProvider {

    fun setPlaybackPositionUrl(titleId: Long): String

    fun fetchPlaybackSessionUrl(titleId: Long): String

    fun sendPlayEventUrl(): String

}
