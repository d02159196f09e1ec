/*
 * Logs the REGISTRATION event for accepting the terms of use, adding the terms-of-use screen's
 * view name to the base event data.
 */
package o.com.soldavo.android.analytics

class TermsOfUseAcceptedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    /**
     * run returns nothing and lets no exception escape, since the catch takes every Throwable.
     */
    fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "REGISTRATION")
                                put("label", "accept_terms_use_clicked")
                                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE))
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }

}
