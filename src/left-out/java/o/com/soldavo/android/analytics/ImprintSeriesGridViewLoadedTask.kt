/*
 * Logs a grid-loaded event for an imprint's series grid, sent only when a web service is set.
 */
package o.com.soldavo.android.analytics

class ImprintSeriesGridViewLoadedTask(
    private val imprintId: Long,
    private val items: List<*>,
    private val impl: BusinessAnalyticsServiceImpl
) {
    fun run() {
        try {
            // The imprintId map is passed with items to createSeriesGridLoadValue to form the
            // event value.
            val value = hashMapOf<String, Any>(
                "imprintId" to imprintId
            )
            impl.analyticsWebService?.let {
                val data = impl.createBaseEventData()
                impl.putGridViewLoadedInteractionCategoryLabel(data)
                data["view"] = impl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_IMPRINT, imprintId.toString())
                data["value"] = impl.createSeriesGridLoadValue(value, items)
                // eventSource is sent as an empty string rather than left out.
                data["eventSource"] = ""
                it.logEvent(data)
            }
        } catch (t: Throwable) { }
    }
}
