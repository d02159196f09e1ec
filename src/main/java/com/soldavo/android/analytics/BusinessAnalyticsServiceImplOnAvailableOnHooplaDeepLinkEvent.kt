/*
 * Records an APP_EVENT for a deep link. The event carries the view name joined with the id,
 * converted to a string, and the link URL.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onAvailableOnHooplaDeepLinkEvent(
    viewName: BusinessAnalyticsViewName, id: Long, url: String
) {
    try {
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            put("interactionType", "APP_EVENT")
            put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(viewName, id.toString()))
            put("url", url)
        })
    } catch (ignore: Throwable) {
    }
}
