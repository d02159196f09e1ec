/*
 * Logs an APP_START event from the base event data when a web service is set, and ignores any
 * error.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logAppStart() {
    try {
        analyticsWebService?.let { webService ->
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "APP_START"
            webService.logEvent(data)
        }
    } catch (e: Throwable) {
    }
}
