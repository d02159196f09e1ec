/*
 * Builds analytics for one loaded carousel when invoked: classId picks the view, the analytic's
 * content is turned into carousel items for that view, see-more data is prepared from the same
 * items, and load attributes are derived from them. The items are then saved to that view's table
 * in the data store, if a store exists, and the carousel-loaded event is sent through impl with
 * the analytic's ordinal. Every branch runs these steps in the same order and returns Unit, so the
 * object can be passed wherever a Function0 is expected.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

import kotlin.Unit
import kotlin.jvm.functions.Function0

class CarouselAnalyticLoadedAction
    (
    private val impl: BusinessAnalyticsServiceImpl,
    private val analytic: CarouselAnalytic,
    private val classId: Int
) :
    Function0<Any?> {
    override fun invoke(): Any? {
        // classId selects the view the loaded carousel belongs to
        when (classId) {
            // Home view: algorithm is passed by name and no view id is given, so
            // createCarouselItemsList uses its default for the view id parameter.
            0 -> {
                val viewName = BusinessAnalyticsViewName.HOME
                val sectionHeader = analytic.sectionHeader
                val algorithm = analytic.algorithm

                val impl = impl
                val items = impl.createCarouselItemsList(
                    analytic.content, sectionHeader, viewName, algorithm = algorithm
                )
                // The see-more data uses the same items list as the event below, so both describe
                // the same carousel; the trailing null is the kind id, which the home view does
                // not have.
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    items, analytic.carouselId, sectionHeader,
                    algorithm, viewName, null
                )
                // The returned data carries value, sectionHeader, algorithm and view, which become
                // the arguments of onCarouselLoadedEvent.
                val data =
                    BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
                val analyticsDataStore = impl.analyticsDataStore
                // With no data store the items are not saved, but the event below is still sent.
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeHomeViewCarouselItems(items)
                }
                impl.onCarouselLoadedEvent(
                    analytic.ordinal, data.value, data.sectionHeader,
                    data.algorithm, data.view
                )
            }
            // Curated search view: the items go to the curated search table.
            1 -> {
                val viewName = BusinessAnalyticsViewName.CURATED_SEARCH_MANGA
                val sectionHeader = analytic.sectionHeader
                val algorithm = analytic.algorithm

                val impl = impl
                val items = impl.createCarouselItemsList(
                    analytic.content, sectionHeader, viewName, algorithm = algorithm
                )
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    items, analytic.carouselId, sectionHeader,
                    algorithm, viewName, null
                )
                val data =
                    BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeCuratedSearchViewCarouselItems(items)
                }
                impl.onCarouselLoadedEvent(
                    analytic.ordinal, data.value, data.sectionHeader,
                    data.algorithm, data.view
                )
            }
            // Browse-kind view: the kind id is passed as viewId to the items and again to the
            // see-more data; when analytic.kind is null, both receive null.
            2 -> {
                val viewName = BusinessAnalyticsViewName.BROWSE_KIND
                val viewId: Long? = analytic.kind?.id
                val sectionHeader = analytic.sectionHeader
                val algorithm = analytic.algorithm

                val impl = impl
                val items = impl.createCarouselItemsList(
                    analytic.content, sectionHeader, viewName, viewId,
                    algorithm
                )
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    items, analytic.carouselId, sectionHeader,
                    algorithm, viewName, analytic.kind?.id
                )
                val data =
                    BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeBrowseKindsViewCarouselItems(items)
                }
                impl.onCarouselLoadedEvent(
                    analytic.ordinal, data.value, data.sectionHeader,
                    data.algorithm, data.view
                )
            }
            // Same steps and same table as case 1, the curated search view.
            3 -> {
                val viewName = BusinessAnalyticsViewName.CURATED_SEARCH_MANGA
                val sectionHeader = analytic.sectionHeader
                val algorithm = analytic.algorithm

                val impl = impl
                val items = impl.createCarouselItemsList(
                    analytic.content, sectionHeader, viewName, algorithm = algorithm
                )
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    items, analytic.carouselId, sectionHeader,
                    algorithm, viewName, null
                )
                val data =
                    BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    analyticsDataStore.storeCuratedSearchViewCarouselItems(items)
                }
                impl.onCarouselLoadedEvent(
                    analytic.ordinal, data.value, data.sectionHeader,
                    data.algorithm, data.view
                )
            }
            else -> {
                // Any classId other than 0 to 3, including negative values, lands here and records
                // the favorites view.
                val viewName = BusinessAnalyticsViewName.FAVORITES
                val sectionHeader = analytic.sectionHeader
                val algorithm = analytic.algorithm

                val impl = impl
                val items = impl.createCarouselItemsList(
                    analytic.content, sectionHeader, viewName, algorithm = algorithm
                )
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    items, analytic.carouselId, sectionHeader,
                    algorithm, viewName, null
                )
                val data =
                    BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    // The cast throws ClassCastException if the store is any other implementation,
                    // so only a BusinessAnalyticsSQLiteOpenHelper store works here; the favorites
                    // table is then written by name through the helper's writable database.
                    val helper = analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper
                    val db = helper.writableDatabase
                    helper.internalStoreCarouselItems(
                        "favorites_view_carousel_items",
                        items, db
                    )
                }
                impl.onCarouselLoadedEvent(
                    analytic.ordinal, data.value, data.sectionHeader,
                    data.algorithm, data.view
                )
            }
        }
        return Unit
    }
}
