/*
 * Forwards a playback speed configuration to the callback; nothing happens when callback is null.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.PlaybackSpeedConfig

internal suspend fun AudiobookPlayerControllerImpl.notifyPlaybackSpeedConfig(
    playbackSpeedConfig: PlaybackSpeedConfig
) {
    callback?.onPlaybackSpeedConfig(playbackSpeedConfig)
}
