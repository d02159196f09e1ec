/*
 * Forwards the stored intent to the manager's callback to start playback, if one is set.
 */
package com.soldavo.android.playback

import android.content.Intent

internal class IntentPlaybackCoroutine(
  private val manager: DefaultPlaybackManager,
  private val intent: Intent
) {
  fun execute() {
    manager.callback?.onIntentToStartPlayback(intent)
  }
}
