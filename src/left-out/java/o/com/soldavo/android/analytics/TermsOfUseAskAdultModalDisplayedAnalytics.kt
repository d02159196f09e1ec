/*
 * Logs that the ask-adult modal was displayed, as an APP_EVENT in REGISTRATION built on the shared
 * base event data.
 */
package o.com.soldavo.android.analytics

class TermsOfUseAskAdultModalDisplayedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                // Uses APP_EVENT, while the matching adult_clicked event uses
                                // EVENT.
                                put("interactionType", "APP_EVENT")
                                put("category", "REGISTRATION")
                                put("label", "adult_modal")
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }

}
