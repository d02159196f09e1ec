package com.soldavo.android.ui.activity

// Refreshes the sleep timer once a second; cancellation or any failure ends the loop quietly.
internal suspend fun AudiobookPlayerActivity.updateSleepTimerLoop() {
    try {
        while (shouldUpdateSleepTimer) {
            // Refreshes once before the first delay, so the timer shows immediately on start.
            updateSleepTimerProgress()
            kotlinx.coroutines.delay(1_000)
        }
    } catch (t: Throwable) {
    }
}
