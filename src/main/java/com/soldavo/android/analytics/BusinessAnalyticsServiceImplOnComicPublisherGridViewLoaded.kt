/*
 * Reports that the grid of a publisher's comic series has loaded; nothing is sent when
 * analyticsWebService is null, and errors are swallowed.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.SeriesListItem

internal fun BusinessAnalyticsServiceImpl.onComicPublisherGridViewLoaded(publisherId: Long, comicSeries: List<SeriesListItem>) {
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                putGridViewLoadedInteractionCategoryLabel(this)
                // The view string pairs the publisher-browse view with the publisher id as text,
                // so id 7 is passed as "7".
                put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                        view = BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER,
                        id = "$publisherId"
                ))
                // The value is built from the publisher id together with the full series list.
                put("value", createComicPublisherGridLoadValue(
                        publisherId = publisherId,
                        results = comicSeries
                ))
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}
