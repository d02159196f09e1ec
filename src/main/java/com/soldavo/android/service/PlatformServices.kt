package com.soldavo.android.service

/**
 * Services of the platform the app runs on, such as the push-notification token.
 */
interface PlatformServices {
    /**
     * The device's push-notification token; empty when it cannot be had.
     */
    suspend fun getPushNotificationToken(): String
}
