/*
 * Parses a playback response body straight into a PlaybackPosition without going through impl.
 * FetchEmailResponseParser variant 6 handles classId 0, and variant 5 handles every other id.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.webservices.ServerResponse

public class PlaybackWebServiceImplGetPlaybackPositionLambda(
  public val impl: PlaybackWebServiceImpl,
  private val classId: Int
) : Function1<ServerResponse, Any?> {
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    0 -> FetchEmailResponseParser(6).invoke(response.responseBody) as PlaybackPosition?
    else -> FetchEmailResponseParser(5).invoke(response.responseBody) as PlaybackPosition?
  }
}
