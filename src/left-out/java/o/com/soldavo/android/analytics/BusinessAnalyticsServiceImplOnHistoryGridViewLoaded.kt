/*
 * Logs a grid-loaded event for the history view when a web service is set, and ignores any error.
 */
package o.com.soldavo.android.analytics

suspend fun onHistoryGridViewLoaded(impl: BusinessAnalyticsServiceImpl, historyTitles: List<Any>) {
    try {
        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            impl.putGridViewLoadedInteractionCategoryLabel(data)
            data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HISTORY)
            // Each title becomes one object and the objects are joined with commas, so an empty
            // list yields {"items":[]}.
            data["value"] =
                "{\"items\":[${historyTitles.joinToString(
                    ","
                ) { c -> BusinessAnalyticsServiceImpl.createTitleObject(c) }}]}"

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
