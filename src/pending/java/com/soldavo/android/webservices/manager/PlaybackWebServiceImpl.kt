package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

public class PlaybackWebServiceImpl(
  public val urlProvider: PlaybackWebServiceUrlProvider,
  public val httpClient: HttpUrlConnectionClient,
  public val deviceId: String
) {
  /**
   * Any Throwable from execute returns an ErrorResponse instead of propagating.
   */
  public fun checkPlaybackSession(seconds: Int, playbackSessionId: Long, takeOverSession: Boolean): Response = try {
    httpClient.execute(
      Request(
        method = Method.POST,
        url = urlProvider.fetchPlaybackSessionUrl(playbackSessionId),
        formBody = LinkedHashMap<String, String>().apply {
          // LinkedHashMap keeps the insertion order of parameters.
          put("deviceId", deviceId)
          put("takeOverSession", takeOverSession.toString())
          put("timeout", 30.toString())
          // A negative seconds omits the parameter. 0 still sends "seconds"="0".
          if (seconds > -1) {
            put("seconds", seconds.toString())
          }
        },
        useAuthToken = true,
        responseParser = PlaybackWebServiceImplLambda0(this, 1)
      )
    )
  } catch (e: Throwable) {
    ErrorResponse()
  }
}
