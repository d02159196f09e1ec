/*
 * Connects to the media browser and plays the given track of the content through the manager once
 * connected. If the connection fails, it disconnects and signals a playback error.
 */
package com.soldavo.android.playback

import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.bean.PlayableContent

internal class InnerPlayNonBingePassCoroutine(
  private val manager: DefaultPlaybackManager,
  private val content: PlayableContent,
  private val trackIndex: Int
) {
  fun execute() {
    // Assigned before connect() so that the connection result can reach this listener.
    MediaBrowserConnectionManager.instance.callback = object : MediaBrowserConnectionManager.Callback {
      override fun onMediaBrowserConnected() {
        manager.innerPlayAudioContent(content, trackIndex)
      }

      override fun onMediaBrowserConnectionFailure() {
        MediaBrowserConnectionManager.instance.disconnect()
        manager.callbackWithPlaybackError()
      }
    }
    MediaBrowserConnectionManager.instance.connect()
  }
}
