/*
 * Sends a REGISTRATION event labelled visit_help on the registration success view when an
 * analytics web service is set; otherwise nothing happens, and errors are ignored.
 */
package o.com.soldavo.android.analytics

suspend fun onHelpDocsSelected(impl: BusinessAnalyticsServiceImpl) {
    try {
        impl.analyticsWebService?.let {
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "EVENT"
            data["category"] = "REGISTRATION"
            data["label"] = "visit_help"
            data["view"] =
                BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_SUCCESS)

            it.logEvent(data)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
