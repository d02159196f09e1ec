/*
 * Logs a REGISTRATION event labeled back when a web service is set, and swallows any error.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logBackButtonSelected(viewName: BusinessAnalyticsViewName?) {
    try {
        analyticsWebService?.let { webService ->
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "EVENT"
            data["category"] = "REGISTRATION"
            data["label"] = "back"
            // A null viewName leaves the view key out entirely rather than storing a null.
            viewName?.let { data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(it) }
            webService.logEvent(data)
        }
    } catch (e: Throwable) {
    }
}
