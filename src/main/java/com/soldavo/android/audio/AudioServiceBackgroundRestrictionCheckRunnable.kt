/*
 * Polls every 5000 ms through the service handler while isBackgroundRestrictionEnabled reports
 * true; once it reports false, pending reposts are removed and the notification updated.
 */
package com.soldavo.android.audio

import com.soldavo.android.util.isBackgroundRestrictionEnabled

class AudioServiceBackgroundRestrictionCheckRunnable(private val service: AudioService) : Runnable {

    override fun run() {
        val isRestricted: Boolean
        try {
            isRestricted = isBackgroundRestrictionEnabled()
        } catch (th: Throwable) {
            // A failed check ends polling, because nothing is reposted.
            return
        }
        try {
            if (isRestricted) {
                service.handler.postDelayed(this, 5000L)
            } else {
                service.handler.removeCallbacks(this)
                service.updateNotification()
            }
        } catch (th: Throwable) {
        }
    }
}
