/*
 * Looks up the clicked similar-artist item among the stored carousel items and reports a carousel
 * click only if the item is found.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onArtistDetailsViewSimilarArtistsItemClicked(itemId: String) {
    try {
        analyticsDataStore?.fetchCarouselItem("similar_artists_carousel_items", itemId)
            ?.let { onCarouselItemClickEvent(it) }
    } catch (ignore: Throwable) {
    }
}
