/*
 * Acts as either a mapper or a storer depending on classId. Cases 0, 1, 3 and 5 cast the input to
 * a bean and return a small JSON string naming its type and id. The other cases cast the input to
 * a list of carousel items, save it to a view's table and return Unit. The string cases fit the
 * String-cast selectors of MappedCarouselLoadedAction, and the storing cases fit its onItems.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Publisher

import kotlin.Unit
import kotlin.jvm.functions.Function1

class CarouselItemsFunction
    (
    private val impl: BusinessAnalyticsServiceImpl,
    private val classId: Int
) :
    Function1<Any?, Any?> {
    override fun invoke(i: Any?): Any? {
        // classId selects either an item value mapping or the store for a list of carousel items
        when (classId) {
            0 -> {
                val summary = i as ArtistSummary
                // The id is always quoted, so an artist with id 42 yields
                // {"type":"artist","id":"42"}; nothing in the id is escaped.
                return "{\"type\":\"artist\",\"id\":\"" + summary.id + "\"}"
            }
            1 -> {
                val publisher = i as Publisher
                return "{\"type\":\"publisher\",\"id\":\"" + publisher.id + "\"}"
            }
            2 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    // The list cast is unchecked, so a non-list input throws ClassCastException
                    // here.
                    analyticsDataStore.storeBrowseKindsViewCarouselItems(i as List<CarouselItem>)
                }
            }
            3 -> {
                val summary = i as GenreSummary
                return "{\"type\":\"genre\",\"id\":\"" + summary.genreId + "\"}"
            }
            4 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeCuratedSearchViewCarouselItems(i as List<CarouselItem>)
                }
            }
            5 -> {
                val summary = i as GenreSummary
                return "{\"type\":\"genre\",\"id\":\"" + summary.genreId + "\"}"
            }
            6 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeBrowseKindsViewCarouselItems(i as List<CarouselItem>)
                }
            }
            else -> {
                // Any classId outside 0 to 6 saves the list to the similar artists table and casts
                // the store to BusinessAnalyticsSQLiteOpenHelper, as the favorites path does.
                val items = i as List<CarouselItem>
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val helper = analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper
                    val db = helper.writableDatabase
                    helper.internalStoreCarouselItems(
                        "similar_artists_carousel_items",
                        items, db
                    )
                }
            }
        }
        return Unit
    }
}
