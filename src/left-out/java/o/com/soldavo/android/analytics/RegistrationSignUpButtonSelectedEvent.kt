/*
 * Records a tap on the complete-signup button as an EVENT interaction on the account-info
 * registration view.
 */
package o.com.soldavo.android.analytics

internal class RegistrationSignUpButtonSelectedEvent(
    private val impl: BusinessAnalyticsServiceImpl
) {

    operator fun invoke() {
        // The catch covers the whole body, so any analytics failure is swallowed and never reaches
        // the caller.
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            bundle["interactionType"] = "EVENT"
            bundle["category"] = "REGISTRATION"
            bundle["label"] = "complete_signup"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_ACCOUNT_INFO)

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
