/*
 * Turns a raw response object into jsonToPlaybackPosition of its responseBody; a
 * non-ServerResponse argument fails at the cast.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

// Parses the body of a server response into a playback position
class PlaybackPositionResponseMapper(val impl: PlaybackWebServiceImpl, val classId: Int) : (Any) -> Any? {
    override fun invoke(serverResponse: Any): Any? {
        // Both branches parse the same way, so classId 0 and every other value give identical
        // results.
        return when (this.classId) {
            0 -> (JSONResponseParser::jsonToPlaybackPosition)((serverResponse as ServerResponse).responseBody)
            else -> (JSONResponseParser::jsonToPlaybackPosition)((serverResponse as ServerResponse).responseBody)
        }
    }
}
