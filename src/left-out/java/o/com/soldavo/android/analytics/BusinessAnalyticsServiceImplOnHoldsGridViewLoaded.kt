/*
 * Logs a grid-loaded event for the holds view, with its value built from the titles by the
 * service's requests grid builder; errors are swallowed.
 */
package o.com.soldavo.android.analytics

suspend fun onHoldsGridViewLoaded(impl: BusinessAnalyticsServiceImpl, holdsTitles: List<Any>) {
    try {
        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            impl.putGridViewLoadedInteractionCategoryLabel(data)
            data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOLDS)
            data["value"] = impl.createRequestsGridLoadValue(holdsTitles)

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
