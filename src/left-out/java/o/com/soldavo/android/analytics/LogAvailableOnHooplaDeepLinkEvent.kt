/*
 * Logs an APP_EVENT whose view combines the view name with the numeric id as a string, along with
 * the given URL. Nothing is sent without a web service, and errors are swallowed.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.logAvailableOnHooplaDeepLinkEvent(
    viewName: BusinessAnalyticsViewName,
    id: Long,
    url: String
) {
    try {
        analyticsWebService?.let { webService ->
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "APP_EVENT"
            data["view"] = BusinessAnalyticsServiceImpl.createViewEventNameAndId(viewName, id.toString())
            data["url"] = url
            webService.logEvent(data)
        }
    } catch (e: Throwable) {
    }
}
