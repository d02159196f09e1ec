/*
 * Records a page-load analytics event for the registration welcome screen. It uses the shared base
 * event data plus fixed interaction, category, label and view entries.
 */
package o.com.soldavo.android.analytics

internal class RegistrationWelcomeDisplayedEvent(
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
            bundle["label"] = "registration_welcome"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME)

            // Sending is the last step, after every entry has been set.
            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
