/*
 * Sends a REGISTRATION event labelled get_started on the registration success view when an
 * analytics web service is set; otherwise nothing happens, and thrown errors are ignored.
 */
package o.com.soldavo.android.analytics

suspend fun onGetStartedButtonSelected(impl: BusinessAnalyticsServiceImpl) {
    try {
        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "EVENT"
            data["category"] = "REGISTRATION"
            data["label"] = "get_started"
            data["view"] =
                BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_SUCCESS)

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
