package com.soldavo.android.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build

import com.soldavo.android.app.App

/**
 * True when the user has restricted this app's background work (Android 9 and later); playback and
 * downloads then have to start from the foreground.
 */
fun isBackgroundRestrictionEnabled(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return false
    }
    val activityManager = App.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return activityManager.isBackgroundRestricted
}
