/*
 * Logs the click on the ask-adult modal as a REGISTRATION EVENT labelled adult_clicked, with no
 * value or view attached.
 */
package o.com.soldavo.android.analytics

class TermsOfUseAskAdultModalClickedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    fun run() {
        // Failures while building or sending the payload end in the catch, so callers need no
        // handling.
        try {
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "REGISTRATION")
                                put("label", "adult_clicked")
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }

}
