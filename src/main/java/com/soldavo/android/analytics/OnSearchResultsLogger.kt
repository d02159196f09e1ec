package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.TitleListItem

// logging failures are ignored
internal class OnSearchResultsLogger(
    private val list: ArrayList<Any?>,
    private val impl: BusinessAnalyticsServiceImpl,
    private val algorithm: String
) {
    suspend fun run() {
        try {
            // Every element must be a TitleListItem; anything else, null included, throws
            // and drops the event. Titles A and B give "A,B".
            val terms = list.joinToString(",", "", "") { (it as TitleListItem).title }

            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    put("interactionType", "EVENT")
                    put("category", "SEARCH")
                    put("label", "search_result")
                    put("eventSource", algorithm)
                    put("value", terms)
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
