package com.soldavo.android.webservices.kmm

import android.util.Log
import com.soldavo.kmm.library.log.KMMLogLevel

/**
 * The platform logger the KMM library writes through: INFO lines go to Log.i, ERROR lines to Log.e.
 */
class AndroidKmmLoggerDelegate {
    fun logMessage(message: String, level: KMMLogLevel) {
        if (level == KMMLogLevel.ERROR) Log.e(TAG, message) else Log.i(TAG, message)
    }

    companion object {
        const val TAG = "KMM"
    }
}
