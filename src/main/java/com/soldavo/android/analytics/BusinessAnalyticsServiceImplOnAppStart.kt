/*
 * Logs an APP_START event on the shared base event data and discards any failure silently.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onAppStart() {
    try {
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            put("interactionType", "APP_START")
        })
    } catch (ignore: Throwable) {
    }
}
