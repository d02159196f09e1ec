/*
 * Sends a conversion app event to the analytics web service on top of the shared base event data.
 * Without a web service nothing is sent, and any failure is swallowed.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logConversionAppEvent(
    label: String,
    value: String,
    view: String,
    source: String?
) {
    return try {
        val finalWebService = analyticsWebService ?: return
        val data = createBaseEventData().apply {
            put("interactionType", "APP_EVENT")
            put("category", "CONVERSION")
            put("label", label)
            put("value", value)
            put("view", view)
            // eventSource is left out, not sent as null, when no source is given.
            if (source != null) {
                put("eventSource", source)
            }
        }

        finalWebService.logEvent(data)
    } catch (ignored: Throwable) {
    }
}
