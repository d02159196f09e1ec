/*
 * Builds a Braze configuration builder whose API key follows the current environment, with push
 * deep links handled automatically, Firebase Cloud Messaging registration turned off and the
 * notification channel name and description read from app string resources.
 */
package com.soldavo.android.service.platform.braze

import com.braze.configuration.BrazeConfig
import com.google.firebase.FirebaseApp
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.Environment
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * The API key depends on the current environment. Any environment other than PROD or STAGING gets
 * the default key.
 */
fun getDefaultBrazeConfig(): BrazeConfig.Builder {
    // The factory environment, FirebaseApp and App instances are read at call time, so all must be
    // initialised first; each call returns a fresh, unbuilt builder.
    return BrazeConfig.Builder()
        .setApiKey(when (FrameworkServiceFactory.getInstance().environment) {
            Environment.PROD -> "YOUR_BRAZE_PROD_API_KEY"
            Environment.STAGING -> "YOUR_BRAZE_STAGING_API_KEY"
            else -> "YOUR_BRAZE_DEFAULT_API_KEY"
        })
        .setCustomEndpoint("horus.iad-03.braze.com")
        .setHandlePushDeepLinksAutomatically(true)
        .setIsFirebaseCloudMessagingRegistrationEnabled(false)
        .setFirebaseCloudMessagingSenderIdKey(FirebaseApp.getInstance().options.gcmSenderId ?: "")
        .setDefaultNotificationChannelName(App.getInstance().getString(R.string.push_notification_channel_name))
        .setDefaultNotificationChannelDescription(App.getInstance().getString(R.string.push_notification_channel_description))
}
