/*
 * Passes the content to the manager's callback for the wifi-only downloads case, if a callback is
 * set.
 */
package com.soldavo.android.playback

import com.soldavo.android.bean.PlayableContent

internal class WifiOnlyDownloadsCoroutine(
  private val manager: DefaultPlaybackManager,
  private val content: PlayableContent
) {
  fun execute() {
    manager.callback?.onWifiOnlyDownloadsEnabled(content)
  }
}
