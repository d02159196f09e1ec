/*
 * Sends a conversion event of interaction type EVENT, built exactly like onConversionAppEvent
 * apart from that type.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onConversionEvent(
        label: String,
        value: String,
        view: String,
        eventSource: String?
) {
    // Failures while building or logging the event are caught and dropped, so the caller is never
    // interrupted.
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "CONVERSION")
                put("label", label)
                put("value", value)
                put("view", view)
                // A null eventSource omits the key entirely.
                if (eventSource != null) put("eventSource", eventSource)
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}
