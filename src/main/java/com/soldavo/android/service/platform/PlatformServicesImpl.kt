package com.soldavo.android.service.platform

import com.google.firebase.messaging.FirebaseMessaging
import com.soldavo.android.service.PlatformServices
import com.soldavo.android.util.GoogleAppUpdateUtil

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

class PlatformServicesImpl : PlatformServices {
    val appUpdateUtil = GoogleAppUpdateUtil()

    override suspend fun getPushNotificationToken(): String {
        return try {
            // Any failure other than cancellation while fetching the token returns an empty string instead of throwing.
            FirebaseMessaging.getInstance().token.await()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ""
        }
    }
}
