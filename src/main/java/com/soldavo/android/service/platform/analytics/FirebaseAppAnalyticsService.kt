/*
 * Fetches the Firebase Analytics instance when the application is created, ignoring any failure so
 * the field stays null.
 */
package com.soldavo.android.service.platform.analytics

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAppAnalyticsService {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun onApplicationCreated(application: Application) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        } catch (e: Throwable) {}
    }

}
