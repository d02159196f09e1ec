/*
 * Logs a REGISTRATION click event when review is chosen from the locked-account modal; only the
 * three fields below are added to the base data.
 */
package o.com.soldavo.android.analytics

class TermsOfUseAccountLockedReviewClickedAnalytics(private val impl: BusinessAnalyticsServiceImpl) {

    fun run() {
        try {
            // A null web service means the event is silently dropped.
            impl.analyticsWebService?.logEvent(
                    BusinessAnalyticsServiceImpl
                            .createBaseEventData()
                            .apply {
                                put("interactionType", "EVENT")
                                put("category", "REGISTRATION")
                                put("label", "review_locked_clicked")
                            }
            )
        } catch (t: Throwable) {
            // analytics failures are ignored
        }
    }

}
