/*
 * Answers whether media is playing by connecting to the media browser, building a controller from
 * its session token and reading that controller's playback state.
 */
package com.soldavo.android.playback

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.audio.isPlaying
import com.soldavo.android.service.Framework

internal class IsMediaPlayingCoroutine(private val manager: DefaultPlaybackManager) {

  // Any failure while connecting or reading the state counts as not playing
  suspend fun execute(): Boolean {
    val playbackState: PlaybackStateCompat? = try {
      val connected = MediaBrowserConnectionManager.instance.connectAndWait()
      // A failed connection leaves the manager's controller untouched, unlike a failed controller
      // build.
      if (!connected) {
        throw Exception()
      }
      // Stored on the manager even when null, so a failed build clears any earlier controller.
      manager.mediaControllerCompat = try {
        MediaControllerCompat(Framework.applicationContext, MediaBrowserConnectionManager
            .instance
            .mediaSessionToken)
      } catch (t: Throwable) {
        null
      }
      manager.mediaControllerCompat?.playbackState
    } catch (t: Throwable) {
      null
    }
    return playbackState?.isPlaying ?: false
  }
}
