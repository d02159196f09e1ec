/*
 * Logs a test-type patron_fetch event whose value is the REST call response, serialized to JSON by
 * the service's jsonUtil; any throwable is ignored.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.RestCallResponseValue

// logging failures are ignored
internal class OnRestCallResponseLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val restCallResponseValue: RestCallResponseValue
) {
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "TEST")
                    put("label", "patron_fetch")
                    // If serialization throws, control goes to the catch and no event is sent.
                    put("value", impl.jsonUtil.toJson(restCallResponseValue))
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
