/*
 * Logs a REGISTRATION event when terms and conditions are selected, tagged with the view name made
 * for the registration welcome screen.
 */
package o.com.soldavo.android.analytics

class TermsAndConditionsSelectedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "REGISTRATION")
                                put("label", "terms_and_conditions")
                                // The view field comes from createViewEventName, so it follows
                                // whatever naming that helper gives REGISTRATION_WELCOME.
                                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }
    
}
