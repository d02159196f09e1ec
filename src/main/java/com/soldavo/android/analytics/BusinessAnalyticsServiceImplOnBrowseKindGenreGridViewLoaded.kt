/*
 * Sends a grid-view-loaded event for a kind's genre page straight to the analytics web service,
 * without reading or writing the local store. The payload starts from the base event data and adds
 * the interaction category and label, the view name paired with the kind id, and a list of the top
 * genre labels. Nothing is sent when the web service is null, and any thrown error is dropped.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.Genre

class BusinessAnalyticsServiceImplOnBrowseKindGenreGridViewLoaded(
    private val impl: BusinessAnalyticsServiceImpl,
    private val kindId: Long,
    private val topGenres: List<Genre?>,
) {
    operator fun invoke(

    ) {
        try {
            impl.analyticsWebService?.run {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    impl.putGridViewLoadedInteractionCategoryLabel(this)
                    put(
                        "view",
                        BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                            BusinessAnalyticsViewName.BROWSE_KIND_GENRES,
                            kindId.toString(),
                        ),
                    )
                    // Genres labelled Drama and Comedy give {"items":["Drama","Comedy"]}. A null
                    // entry or label is written as "null".
                    put(
                        "value",
                        """{"items":[${topGenres.joinToString(",") { """"${it?.label}"""" }}]}""",
                    )
                }
                logEvent(eventData)
            }
        } catch (_: Throwable) {
        }
    }
}
