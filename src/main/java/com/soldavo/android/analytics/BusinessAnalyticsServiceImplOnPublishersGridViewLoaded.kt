/*
 * Builds and sends a grid-view-loaded analytics event for one page of publishers browsed within a
 * kind. The event is tagged with that kind's publisher browse view. Its value describes the query
 * and the publisher ids returned.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.bean.graphql.SearchPagination

internal fun BusinessAnalyticsServiceImpl.onPublishersGridViewLoaded(
    kindId: Long,
    page: Int,
    pageSize: Int,
    sort: PublisherSort,
    publishers: List<Publisher>
) {
    // Any exception while building or sending is caught and dropped, so failures never reach the
    // caller; a null analyticsWebService sends nothing.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                putGridViewLoadedInteractionCategoryLabel(this)
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                        BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS,
                        kindId.toString()
                    )
                )
                // The value pairs the query (kindId, page and pageSize as SearchPagination, sort)
                // with the publisher ids as strings, in list order.
                put(
                    "value",
                    createPublishersGridLoadValue(
                        hashMapOf(
                            "kindId" to kindId,
                            "pagination" to SearchPagination(page, pageSize),
                            "publisherSort" to sort
                        ),
                        publishers.map { it.id.toString() }
                    )
                )
            }
            webService.logEvent(eventData)
        }
    }
}
