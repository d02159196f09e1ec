package o.com.soldavo.android.webservices.manager

import o.com.soldavo.android.webservices.JSONResponseParser
import o.com.soldavo.android.webservices.ServerResponse
import o.kotlin.jvm.functions.Function1
import o.org.koin.core.Koin

// Parses the body of a server response into a playback position
class PlaybackWebServiceImplLambda0(val rootScope: Koin, val classId: Int) : Function1<Any, Any?> {
    override fun invoke(serverResponse: Any): Any? {
        // Both branches parse identically, so classId does not affect the result.
        // Non-ServerResponse input throws ClassCastException.
        return when (this.classId) {
            0 -> (JSONResponseParser::jsonToPlaybackPosition)((serverResponse as ServerResponse).responseBody)
            else -> (JSONResponseParser::jsonToPlaybackPosition)((serverResponse as ServerResponse).responseBody)
        }
    }
}
