package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.PlaybackRecord
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

public class PlaybackWebServiceImpl(
  public val urlProvider: PlaybackWebServiceUrlProvider,
  public val httpClient: HttpUrlConnectionClient,
  public val deviceId: String
) {
  /**
   * Any Throwable from execute returns an ErrorResponse instead of propagating.
   */
  public fun checkPlaybackSession(playbackSessionId: Long, seconds: Int, takeOverSession: Boolean): Response = try {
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
        responseParser = PlaybackPositionResponseMapper(this, 1)
      )
    )
  } catch (e: Throwable) {
    ErrorResponse()
  }

  // The position goes out as the form field "seconds".
  public fun setPlaybackPosition(titleId: Long, seconds: Int): Response = try {
    httpClient.execute(
      Request(
        method = Method.PUT,
        url = urlProvider.setPlaybackPositionUrl(titleId),
        formBody = mapOf("seconds" to seconds.toString()),
        useAuthToken = true
      )
    )
  } catch (e: Throwable) {
    ErrorResponse()
  }

  /**
   * A null circId or timestamp fails the request. segmentId is left out when null or -1. The
   * record's postfix is added to the app's user agent.
   */
  public fun sendPlayEvent(record: PlaybackRecord): Response = try {
    val formBody = LinkedHashMap<String, String>()
    formBody["circId"] = record.circId!!.toString()
    record.source?.let { formBody["source"] = it }
    formBody["timestamp"] = record.timestamp!!.toString()
    record.segmentId?.takeIf { it != -1L }?.let { formBody["segmentId"] = it.toString() }
    httpClient.execute(
      Request(
        method = Method.POST,
        url = urlProvider.sendPlayEventUrl(),
        formBody = formBody,
        useAuthToken = true,
        customUserAgent = record.userAgentPostfix?.let { WSConstants.USER_AGENT + it }.orEmpty()
      )
    )
  } catch (e: Throwable) {
    ErrorResponse()
  }
}
