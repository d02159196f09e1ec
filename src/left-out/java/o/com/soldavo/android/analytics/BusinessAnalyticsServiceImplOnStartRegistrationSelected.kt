/*
 * Logs the REGISTRATION "lets_go" event from the registration welcome view, with no value. Nothing
 * is sent without analyticsWebService, and any error is swallowed.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onStartRegistrationSelected() {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData.put("interactionType", "EVENT")
            eventData.put("category", "REGISTRATION")
            eventData.put("label", "lets_go")
            eventData.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
