package com.soldavo.android.webservices.manager

import androidx.leanback.util.StateMachine
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

public class PlaybackWebServiceImpl(
  public val urlProvider: StateMachine.Event?,
  public val httpClient: HttpUrlConnectionClient,
  public val deviceId: String?
) {
  /**
   * Any Throwable from execute, including the null check on urlProvider, returns an ErrorResponse
   * instead of propagating.
   */
  public fun checkPlaybackSession(seconds: Int, playbackSessionId: Long, takeOverSession: Boolean): GenericResponse = try {
    httpClient.execute(
      Request(
        method = Method.POST,
        url = "${urlProvider!!.mName}/sessions/${playbackSessionId}",
        parameters = LinkedHashMap<String, String?>().apply {
          // deviceId may be null and is stored as-is. LinkedHashMap keeps the insertion order of
          // parameters.
          put("deviceId", deviceId)
          put("takeOverSession", takeOverSession.toString())
          put("timeout", 30.toString())
          // A negative seconds omits the parameter. 0 still sends "seconds"="0".
          if (seconds > -1) {
            put("seconds", seconds.toString())
          }
        },
        secure = true,
        converter = PlaybackWebServiceImplGetPlaybackPositionLambda(this, 1)
      )
    )
  } catch (e: Throwable) {
    ErrorResponse()
  }
}
