/*
 * Sends a generic event built from the caller's type, category, label and view to the web service,
 * adding value and eventSource only when they are non-null.
 */
package o.com.soldavo.android.analytics

class HootieEventTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val eventType: String,
    private val category: String,
    private val label: String,
    private val value: String?,
    private val view: String,
    private val source: String?
) {
    fun run() {
        try {
            // With no web service, nothing is built or sent; exceptions are swallowed.
            impl.analyticsWebService?.let {
                val data = impl.createBaseEventData()
                data["interactionType"] = eventType
                data["category"] = category
                data["label"] = label
                value?.let { data["value"] = it }
                data["view"] = view
                source?.let { data["eventSource"] = it }
                it.logEvent(data)
            }
        } catch (t: Throwable) { }
    }
}
