/*
 * Records that the requests grid view has loaded. The event's value is built from the request
 * titles captured when the object is constructed.
 */
package o.com.soldavo.android.analytics

internal class RequestsGridViewLoadedEvent(
    private val impl: BusinessAnalyticsServiceImpl,
    private val requestTitles: List<*>?
) {

    operator fun invoke() {
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            val requestTitles = requestTitles

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            // impl fills in the interaction, category and label entries. This class then sets view
            // and value, passing the possibly null title list to impl to build the value.
            impl.putGridViewLoadedInteractionCategoryLabel(bundle)
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REQUESTS)
            bundle["value"] = impl.createRequestsGridLoadValue(requestTitles)
            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
