package com.soldavo.android.ui.activity

// Refreshes the progress once a second; cancellation or any failure ends the loop quietly.
internal suspend fun AudiobookPlayerActivity.updateProgressLoop() {
    try {
        while (shouldUpdateProgress) {
            // The delay comes first, so the first refresh happens one second after start.
            kotlinx.coroutines.delay(1_000)
            updateProgress()
        }
    } catch (t: Throwable) {
    }
}
