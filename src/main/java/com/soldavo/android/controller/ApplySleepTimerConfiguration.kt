package com.soldavo.android.controller

import com.soldavo.android.audio.SleepTimerConfig

/**
 * Hands the sleep timer configuration built by SleepTimerConfigurationReport to the player screen.
 */
class ApplySleepTimerConfiguration(
    private val impl: AudiobookPlayerControllerImpl,
    private val sleepTimerConfig: SleepTimerConfig
) {
    suspend fun run() {
        impl.notifySleepTimerConfig(sleepTimerConfig)
    }
}
