/*
 * Records a page-load event, labelled almost_done, when the account-info registration screen
 * appears. It shares its view name with the signup-button event, so the label and interaction type
 * are what tell the two apart.
 */
package o.com.soldavo.android.analytics

internal class RegistrationSignUpDisplayedEvent(
    private val impl: BusinessAnalyticsServiceImpl
) {

    operator fun invoke() {
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            bundle["interactionType"] = "PAGE_LOAD"
            bundle["category"] = "REGISTRATION"
            bundle["label"] = "almost_done"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_ACCOUNT_INFO)

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
