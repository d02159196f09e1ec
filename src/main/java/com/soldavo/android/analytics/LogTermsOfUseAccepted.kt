/*
 * Records acceptance of the terms of use as a REGISTRATION event on the terms-of-use view, with no
 * value field.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logTermsOfUseAccepted() {
    // Failures anywhere in building or sending are caught and discarded, so the caller continues
    // regardless.
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "accept_terms_use_clicked")
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE))
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}
