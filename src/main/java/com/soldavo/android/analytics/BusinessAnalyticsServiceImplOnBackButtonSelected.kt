/*
 * Logs an EVENT in the REGISTRATION category with the label back.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onBackButtonSelected(businessAnalyticsViewName: BusinessAnalyticsViewName?) {
    try {
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            put("interactionType", "EVENT")
            put("category", "REGISTRATION")
            put("label", "back")

            // When no view name is passed, the view field is left out entirely rather than sent as
            // null.
            businessAnalyticsViewName?.let {
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(it))
            }
        })
    } catch (ignore: Throwable) {
    }
}
