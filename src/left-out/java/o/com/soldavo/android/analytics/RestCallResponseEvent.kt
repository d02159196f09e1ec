/*
 * Logs a REST call response as an analytics event, serializing the given response model to JSON
 * through impl's JSON helper.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.RestCallResponseValue

internal class RestCallResponseEvent(
    private val impl: BusinessAnalyticsServiceImpl,
    private val restCallResponseValue: RestCallResponseValue
) {

    operator fun invoke() {
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            val restCallResponseValue = restCallResponseValue

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            // Only interaction type, label and value are set here. Unlike the registration events,
            // no category or view is added.
            bundle["interactionType"] = "TEST"
            bundle["label"] = "patron_fetch"
            bundle["value"] = impl.jsonUtil.toJson(restCallResponseValue)

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
