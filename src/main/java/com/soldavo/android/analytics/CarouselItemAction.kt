/*
 * Packs several carousel callbacks into one (Any?) -> Any? function picked by classId. Ids 0, 1, 3
 * and 5 turn an artist, genre or publisher into a JSON string of its type and id, and the other
 * ids cast the argument to a list of CarouselItem and store it through the service's analytics
 * data store.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Publisher

class CarouselItemAction(
        private val impl: BusinessAnalyticsServiceImpl,
        private val classId: Int
) : (Any?) -> Any? {

    override fun invoke(it: Any?): Any? {
        when (classId) {
            0 -> return "{\"type\":\"artist\",\"id\":\"${(it as ArtistSummary).id}\"}"
            1 -> return "{\"type\":\"genre\",\"id\":\"${(it as GenreSummary).genreId}\"}"
            2 -> impl.analyticsDataStore?.storeCuratedSearchViewCarouselItems(it as List<CarouselItem>)
            3 -> return "{\"type\":\"publisher\",\"id\":\"${(it as Publisher).id}\"}"
            4 -> impl.analyticsDataStore?.storeBrowseKindsViewCarouselItems(it as List<CarouselItem>)
            5 -> return "{\"type\":\"genre\",\"id\":\"${(it as GenreSummary).genreId}\"}"
            6 -> impl.analyticsDataStore?.storeBrowseKindsViewCarouselItems(it as List<CarouselItem>)
            else -> {
                val carouselItems = it as List<CarouselItem>
                impl.analyticsDataStore?.let {
                    val sq = it.writableDatabase
                    it.internalStoreCarouselItems("similar_artists_carousel_items", carouselItems, sq)
                }
            }
        }
        // Storing branches end here and yield Unit, and a null data store skips storage without an
        // error.
        return Unit
    }

}
