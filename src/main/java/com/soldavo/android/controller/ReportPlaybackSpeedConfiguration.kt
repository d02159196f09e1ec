/*
 * Builds a playback speed config from the stored speed and the stored preset flag, then delivers
 * it to the callback on the Main dispatcher, returning the launched Job.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.PlaybackSpeedConfig
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun AudiobookPlayerControllerImpl.reportPlaybackSpeedConfiguration(): Job {
    val presetPlaybackSpeeds = listOf(
        0.5F,
        1F,
        1.5F,
        1.75F,
        2F
    )

    val currentPlaybackSpeed = (userPreferences as PostPlayInfoTableHelper).audiobookPlaybackSpeed
    val playbackSpeedIsPreset = (userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("ab_player_playback_speed_is_preset")

    val playbackSpeedConfig = PlaybackSpeedConfig(
        presetPlaybackSpeeds,
        if (playbackSpeedIsPreset) {
            // Preset case: stored 1.5 gives index 2; a stored speed not in the list makes indexOf
            // return -1.
            presetPlaybackSpeeds.indexOf(currentPlaybackSpeed)
        } else {
            -1
        },
        if (playbackSpeedIsPreset) {
            -1F
        } else {
            // Custom speed: the index stays -1 and the stored value replaces the -1F used for
            // presets.
            currentPlaybackSpeed
        }
    )

    return CoroutineScope(Dispatchers.Main).launch {
        playbackSpeedConfig.let { notifyPlaybackSpeedConfig(it) }
    }
}
