/*
 * Builds the Cast framework's configuration: the receiver application id comes from the app's
 * current environment, reconnection is enabled, and the media notification opens
 * ChromecastPlayerActivity when tapped. The framework calls getCastOptions to obtain these
 * settings.
 */
package com.soldavo.android.google.video.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.app.App
import com.soldavo.android.google.video.chromecast.Environment

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // Tapping the Cast media notification opens ChromecastPlayerActivity.
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(ChromecastPlayerActivity::class.java.name)
                .build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build()

        // The receiver id is the castId of the Environment mapped from App's environment value, so
        // each app environment can target its own receiver.
        return CastOptions.Builder()
            .setReceiverApplicationId(
                Environment.fromApplicationEnvironment(App.getInstance().environment).castId
            )
            .setEnableReconnectionService(true)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning null adds no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
