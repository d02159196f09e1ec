/*
 * Sends a REGISTRATION interaction event labelled request_hoopla when the missing-library form is
 * submitted. The event carries the entered email and zip code.
 */
package com.soldavo.android.analytics

import org.json.JSONObject

internal fun BusinessAnalyticsServiceImpl.onRegistrationMissingLibrarySubmitButtonSelected(
    email: String,
    zipCode: String
) {
    // Any exception is swallowed, and nothing is sent when analyticsWebService is null, so the
    // caller never sees a failure.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA)
                )
                put("category", "REGISTRATION")
                put("label", "request_hoopla")
                // JSONObject escapes user input so it cannot break the JSON structure
                put("value", JSONObject().put("email", email).put("zip", zipCode).toString())
            }
            webService.logEvent(eventData)
        }
    }
}
