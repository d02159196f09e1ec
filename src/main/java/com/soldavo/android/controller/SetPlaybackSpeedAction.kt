/*
 * Saves the preset flag and speed value, then reports the speed configuration.
 */
package com.soldavo.android.controller

import com.soldavo.android.sqlite.PostPlayInfoTableHelper

class SetPlaybackSpeedAction(
    private val impl: AudiobookPlayerControllerImpl,
    private val isPreset: Boolean,
    private val value: Float
) {
    suspend fun run() {
        (impl.userPreferences as PostPlayInfoTableHelper).internalSetBooleanValueForColumn("ab_player_playback_speed_is_preset", isPreset)
        (impl.userPreferences as PostPlayInfoTableHelper).setAudiobookPlaybackSpeed(value)

        // Ordered after both writes; userPreferences must be a PostPlayInfoTableHelper for those
        // casts.
        impl.reportPlaybackSpeedConfiguration()
    }
}
