/*
 * Records an EVENT interaction when a library card is requested from the registration library-info
 * view.
 */
package o.com.soldavo.android.analytics

internal class RequestLibraryCardEvent(
    private val impl: BusinessAnalyticsServiceImpl
) {

    operator fun invoke() {
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            // This uses EVENT, like the other button events here, rather than the PAGE_LOAD used
            // by the screen-display events.
            bundle["interactionType"] = "EVENT"
            bundle["category"] = "REGISTRATION"
            bundle["label"] = "request_card"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO)

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
