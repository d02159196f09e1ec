/*
 * Logs the raw search query as a search event value, with no view or event source; a null web
 * service sends nothing and any throwable is swallowed.
 */
package com.soldavo.android.analytics

// logging failures are ignored
internal class OnSearchTermLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val query: String
) {
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")
                    put("category", "SEARCH")
                    put("label", "query")
                    put("value", query)
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
