/*
 * Records a page-load analytics event when the find-your-library registration screen is shown. It
 * builds the event map from the shared base data and sends it through the analytics web service.
 */
package o.com.soldavo.android.analytics

internal class RegistrationSelectLibraryDisplayedEvent(
    private val impl: BusinessAnalyticsServiceImpl
) {

    operator fun invoke() {
        try {
            // With no web service set, invoking this does nothing.
            if (impl.analyticsWebService == null) {
                return
            }

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            bundle["interactionType"] = "PAGE_LOAD"
            bundle["category"] = "REGISTRATION"
            bundle["label"] = "find_your_library"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY)

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
