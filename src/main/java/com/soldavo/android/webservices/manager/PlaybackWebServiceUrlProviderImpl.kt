/*
 * Joins baseUrl with fixed paths. Only the play-event URL ends in a slash (B/plays/record/), while
 * B/sessions/42 does not.
 */
package com.soldavo.android.webservices.manager

class PlaybackWebServiceUrlProviderImpl(val baseUrl: String) : PlaybackWebServiceUrlProvider {

    override fun setPlaybackPositionUrl(titleId: Long): String = "$baseUrl/playback-positions/$titleId"

    override fun fetchPlaybackSessionUrl(titleId: Long): String = "$baseUrl/sessions/$titleId"

    override fun sendPlayEventUrl(): String = StringBuilder().append(baseUrl).append("/plays/record/").toString()

}
