/*
 * Logs a CLICK event for a title details view whose name is built from titleId as a string, so 42
 * becomes "42". Any Throwable is discarded.
 */
package o.com.soldavo.android.analytics

class OnPdpClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val label: String,
    private val titleId: Long,
    private val value: String?
  ) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          set("interactionType", "EVENT")
          set("category", "CLICK")
          set("label", label)
          set("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString()))
          // The value key is added only when value is non-null, so a null leaves the key out
          // rather than storing an empty entry.
          value?.also { set("value", value) }
        })
      } catch (t: Throwable) {}
    }
  }
