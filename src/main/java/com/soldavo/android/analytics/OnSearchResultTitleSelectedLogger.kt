/*
 * Logs a search result click event, recording the algorithm that produced the results as the event
 * source and the clicked title's id as the value.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.TitleListItem

internal class OnSearchResultTitleSelectedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val algorithm: String,
    private val titleListItem: TitleListItem
) {
    // logging failures are ignored
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")
                    put("category", "SEARCH")
                    put("label", "search_result_click")
                    put("eventSource", algorithm)
                    // An id of 42 is sent as "42".
                    put("value", titleListItem.id.toString())
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
