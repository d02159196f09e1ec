/*
 * Refreshes locally stored account preferences from four server calls in a fixed order: library
 * feature flags for the active library, hold settings for the active patron, then the email and
 * push-notification consent lists. Each call sits in its own try block, so a failure in one leaves
 * the others running. A value is written to UserPreferencesDataStore only when the response is
 * non-null, has status 200 and carries non-null data; otherwise the stored value stays as it was.
 */
@file:JvmName("AccountUtilsKt")

package com.soldavo.android.util

import java.net.HttpURLConnection
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.webservices.manager.rest.RestWSManager

fun syncUserPreferences() {
    val frameworkService: FrameworkService
    val webServicesManager: RestWSManager
    val userPreferencesDataStore: UserPreferencesDataStore
    // If the service or either of its members cannot be obtained, the function returns before any
    // request and changes nothing.
    try {
        frameworkService = FrameworkServiceFactory.getInstance()
        webServicesManager = frameworkService.restWsManager
        userPreferencesDataStore = frameworkService.userPreferencesDataStore
    } catch (ignore: Throwable) {
        return
    }

    // get library data
    try {
        val libraryServerResponse = webServicesManager.getLibrary(frameworkService.activeLibraryId)
        if (libraryServerResponse != null) {
            if (libraryServerResponse.statusCode == HttpURLConnection.HTTP_OK) {
                val library = libraryServerResponse.data
                if (library != null) {
                    // The four flags are written one by one. If a setter throws, the flags set
                    // before it keep their new values and the rest keep their old ones.
                    userPreferencesDataStore.setPpuEnabled(library.isPpuEnabled)
                    userPreferencesDataStore.setEstEnabled(library.isEstEnabled)
                    userPreferencesDataStore.setHoldsEnabled(library.isHoldsEnabled)
                    userPreferencesDataStore.setRequestsEnabled(library.isRequestsEnabled)
                }
            }
        }
    } catch (ignore: Throwable) {
    }

    // get patron hold settings
    try {
        val patronHoldSettingsServerResponse = webServicesManager.getPatronHoldSettings(frameworkService.activePatronId)
        if (patronHoldSettingsServerResponse != null) {
            if (patronHoldSettingsServerResponse.statusCode == HttpURLConnection.HTTP_OK) {
                val patronHoldSettings = patronHoldSettingsServerResponse.data
                if (patronHoldSettings != null) {
                    userPreferencesDataStore.setHoldEmailsEnabled(patronHoldSettings.sendHoldEmails)
                    userPreferencesDataStore.setHoldPushNotificationsEnabled(patronHoldSettings.sendHoldPushNotifications)
                    userPreferencesDataStore.setAutoBorrowsEnabled(patronHoldSettings.autoCheckoutHolds)
                }
            }
        }
    } catch (ignore: Throwable) {
    }

    // get patron consent for email communications settings
    try {
        // The consent calls take no id, unlike the two calls above, and each stores the whole
        // returned list through one setter.
        val serverResponse = webServicesManager.getConsentReceiveEmails()
        if (serverResponse != null) {
            if (serverResponse.statusCode == HttpURLConnection.HTTP_OK) {
                val consentList = serverResponse.data
                if (consentList != null) {
                    userPreferencesDataStore.setReceiveEmailNotificationEnabled(consentList)
                }
            }
        }
    } catch (ignore: Throwable) {
    }

    // get patron consent for push notifications settings
    try {
        val serverResponse = webServicesManager.getConsentReceiveNotifications()
        if (serverResponse != null) {
            if (serverResponse.statusCode == HttpURLConnection.HTTP_OK) {
                val consentList = serverResponse.data
                if (consentList != null) {
                    userPreferencesDataStore.setReceivePushNotificationEnabled(consentList)
                }
            }
        }
    } catch (ignore: Throwable) {
    }

}
