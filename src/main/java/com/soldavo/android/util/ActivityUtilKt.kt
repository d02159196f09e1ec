/*
 * Activity extensions for two errors. An authentication error broadcasts a terminate action and
 * opens AuthenticationErrorActivity. An app version error opens UpgradeAppActivity with the
 * message as an extra, even when the message is null.
 */
@file:JvmName("ActivityUtilKt")

package com.soldavo.android.util

import android.app.Activity
import android.content.Intent
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import com.soldavo.android.ui8.activity.UpgradeAppActivity

fun Activity.handleAuthenticationError() {
    // send a broadcast to audio service to terminate
    sendBroadcast(Intent("AudioService:ACTION_TERMINATE"))
    // launch the activity
    startActivity(Intent(this, AuthenticationErrorActivity::class.java))
}

fun Activity.handleAppVersionError(errorMessage: String?) {
    startActivity(
            Intent(this, UpgradeAppActivity::class.java)
                    .putExtra(UpgradeAppActivity.EXTRA_ERROR_MESSAGE, errorMessage)
    )
}
