/*
 * Reports a network state as a TEST interaction: jsonUtil turns the status object into JSON, which
 * becomes the value. No category or view is set, and any failure is swallowed.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.NetworkStatusValue

class OnNetworkConnectionFailed(
    private val impl: BusinessAnalyticsServiceImpl,
    private val networkStatusValue: NetworkStatusValue
  ) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "TEST")
          set("label", "network_state_event")
          set("value", impl.jsonUtil.toJson(networkStatusValue))
        })
      } catch (t: Throwable) {}
    }
  }
