/*
 * Tries to hand a partner link intent to the manager's callback. If that call throws, it signals a
 * playback error and reports the bad URL from a background coroutine. A null callback skips the
 * call and raises no error.
 */
package com.soldavo.android.playback

import android.content.Intent
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InnerHandleBingePassCoroutine(
  private val manager: DefaultPlaybackManager,
  private val externalLinkIntent: Intent,
  private val content: PlayableContent,
  private val playbackUrl: String
) {
  fun execute() {
    try {
      manager.callback?.onIntentToStartPlayback(externalLinkIntent)
    } catch (t: Throwable) {
      // The caller hears of the error first and at once; the report then runs on the manager's
      // dispatcher and is never awaited.
      manager.callbackWithPlaybackError()
      // The partner link could not be opened; report it in the background
      CoroutineScope(manager.dispatcher).launch {
        PlaybackErrorUtil.reportPlaybackError(content.contentId,
            null, false, "Invalid BingePass partner url: $playbackUrl")
      }
    }
  }
}
