/*
 * Sends a conversion event with a caller-chosen label, value and view, marked APP_EVENT; it
 * matches onConversionEvent except for that interaction type.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onConversionAppEvent(
        label: String,
        value: String,
        view: String,
        eventSource: String?
) {
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "APP_EVENT")
                put("category", "CONVERSION")
                put("label", label)
                put("value", value)
                put("view", view)
                // eventSource is added only when non-null, so a null leaves the key absent rather
                // than storing null.
                if (eventSource != null) put("eventSource", eventSource)
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}
