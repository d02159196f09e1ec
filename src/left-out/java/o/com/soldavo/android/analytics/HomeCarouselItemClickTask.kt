/*
 * Reports a click on a home carousel item after reading its record by id from the local store;
 * nothing is sent when the store or row is missing.
 */
package o.com.soldavo.android.analytics

class HomeCarouselItemClickTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String
) {
    fun run() {
        try {
            val item = impl.analyticsDataStore?.let {
                (it as BusinessAnalyticsSQLiteOpenHelper).fetchCarouselItem("home_view_carousel_items", itemId)
            }
            if (item != null) {
                impl.onCarouselItemClickEvent(item)
            }
        } catch (t: Throwable) { }
    }
}
