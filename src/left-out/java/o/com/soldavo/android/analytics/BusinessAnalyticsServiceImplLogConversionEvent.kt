/*
 * Sends a conversion event to the analytics web service. It differs from logConversionAppEvent
 * only in its EVENT interaction type. Without a web service nothing is sent, and any failure is
 * swallowed.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logConversionEvent(
    label: String,
    value: String,
    view: String,
    source: String?
) {
    return try {
        val finalWebService = analyticsWebService ?: return
        val data = createBaseEventData().apply {
            put("interactionType", "EVENT")
            put("category", "CONVERSION")
            put("label", label)
            put("value", value)
            put("view", view)
            if (source != null) {
                put("eventSource", source)
            }
        }

        finalWebService.logEvent(data)
    } catch (ignored: Throwable) {
    }
}
