/*
 * Forwards a sleep timer configuration to the callback, skipped when callback is null.
 */
package com.soldavo.android.controller

import com.soldavo.android.audio.SleepTimerConfig

internal suspend fun AudiobookPlayerControllerImpl.notifySleepTimerConfig(sleepTimerConfig: SleepTimerConfig) {
    callback?.onSleepTimerConfig(sleepTimerConfig)
}
