/*
 * Turns classId into one fixed carousel items table name and passes it, with the helper's writable
 * database, to internalDeleteTable. The data store is read from impl at call time, not at
 * construction, so the action can be built before a store is set and will see whatever store is
 * present when it runs.
 */
package o.com.soldavo.android.analytics

import kotlin.Unit
import kotlin.jvm.functions.Function0

/**
 * Clears one carousel items table chosen by classId. Nothing happens when no data store is set.
 */
class CarouselItemsTableClearAction
    (
    private val impl: BusinessAnalyticsServiceImpl,
    private val classId: Int
) :
    Function0<Any?> {
    // Runs one branch and returns Unit. If the cast fails, the exception leaves this method before
    // any delete is made.
    override fun invoke(): Any? {
        // classId selects the carousel items table to clear
        when (classId) {
            // For example, classId 4 clears home_view_carousel_items, and classId 9 falls to the
            // last branch and clears the curated search table.
            0 -> {
                // The store is copied into a local so the null check smart-casts it; a property of
                // another object could not be smart-cast.
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    // The data store must be the SQLite helper, or this cast throws
                    // ClassCastException. The same holds in every branch.
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    // internalDeleteTable is called on the helper type, not the instance; the
                    // instance only supplies the writable database.
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        "favorites_view_carousel_items"
                    )
                }
            }
            1 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        " browse_kinds_view_carousel_items"
                    )
                }
            }
            2 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        " browse_imprint_carousel_items"
                    )
                }
            }
            3 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        "similar_artists_carousel_items"
                    )
                }
            }
            4 -> {
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        "home_view_carousel_items"
                    )
                }
            }
            else -> {
                // Any classId other than 0 to 4 clears the curated search table.
                val analyticsDataStore = impl.analyticsDataStore
                if (analyticsDataStore != null) {
                    val db = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper).writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(
                        db,
                        "curated_search_view_carousel_items"
                    )
                }
            }
        }
        // Also reached when the store is null, after no table has been touched.
        return Unit
    }
}
