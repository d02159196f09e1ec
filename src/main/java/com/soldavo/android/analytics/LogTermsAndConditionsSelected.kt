/*
 * Records a terms-and-conditions selection as a REGISTRATION event tied to the welcome view, the
 * same view the lets_go event uses.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logTermsAndConditionsSelected() {
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "terms_and_conditions")
                // No value is put, so the event carries the base data plus these four keys.
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}
