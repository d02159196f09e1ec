/*
 * Turns releases of the rewind and fast-forward media keys into custom actions sent through the
 * adapter's media controller transport controls. Any other key, a key press, a null event or a
 * null adapter returns false, so the view's default key handling still runs.
 */
package com.soldavo.android.ui.listener.leanback

import android.view.KeyEvent
import android.view.View
import com.soldavo.android.ui.leanback.glue.AudioPlayerMediaSessionAdapter

class AudioPlayerKeyListener(
    private val audioPlayerAdapter: AudioPlayerMediaSessionAdapter?
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_UP is acted on, so one press-and-release sends a single command, while the
        // ACTION_DOWN of the same key returns false.
        return if (audioPlayerAdapter != null && event != null && event.action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    try {
                        audioPlayerAdapter.mediaController.transportControls
                            .sendCustomAction("MEDIA_SESSION_COMMAND_REWIND_30", null)
                    } catch (e: Throwable) {
                        // The key is consumed even when the media session cannot be reached
                    }
                    // Returns true whatever the send did, so the view never handles this key a
                    // second time.
                    true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    try {
                        audioPlayerAdapter.mediaController.transportControls
                            .sendCustomAction("MEDIA_SESSION_COMMAND_FORWARD_30", null)
                    } catch (e: Throwable) {
                        // The key is consumed even when the media session cannot be reached
                    }
                    true
                }
                else -> false
            }
        } else {
            false
        }
    }
}
