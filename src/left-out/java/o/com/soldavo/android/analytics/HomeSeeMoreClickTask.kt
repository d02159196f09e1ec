/*
 * Reports a "see more" click for a home carousel item read by id from the local store; any
 * exception ends the task silently.
 */
package o.com.soldavo.android.analytics

class HomeSeeMoreClickTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String
) {
    fun run() {
        try {
            val item = impl.analyticsDataStore?.let {
                (it as BusinessAnalyticsSQLiteOpenHelper).fetchCarouselItem("home_view_carousel_items", itemId)
            }
            if (item != null) {
                impl.onCarouselSeeMoreClickEvent(item)
            }
        } catch (t: Throwable) {
        }
    }
}
