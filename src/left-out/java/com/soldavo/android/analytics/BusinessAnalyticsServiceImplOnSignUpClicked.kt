/*
 * Logs a REGISTRATION sign-up click with the view serialized as JSON. Nothing is sent without
 * analyticsWebService, and any error is swallowed.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.ViewDetails

internal suspend fun BusinessAnalyticsServiceImpl.onSignUpClicked(view: BusinessAnalyticsViewName, id: Long?) {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "EVENT"
            eventData["category"] = "REGISTRATION"
            eventData["label"] = "patron_signup"
            // A null id stays null, while 42 becomes "42".
            val viewString = jsonUtil.toJson(ViewDetails(view.name, id?.toString()))
            eventData["view"] = viewString
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
