/*
 * Logs a patron sign-up click from any view; unlike the other events here, the view field is a
 * JSON-serialized ViewDetails of the enum name and optional id.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.ViewDetails

internal fun BusinessAnalyticsServiceImpl.logSignUpClicked(view: BusinessAnalyticsViewName, id: Long?) {
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "patron_signup")
                // A null id passes null into ViewDetails rather than a string, so the view can be
                // recorded without an id.
                put("view", jsonUtil.toJson(ViewDetails(view.name, id?.toString())))
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {}
}
