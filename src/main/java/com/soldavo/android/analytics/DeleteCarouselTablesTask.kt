/*
 * Empties one carousel-items table chosen by classId. Each branch takes the analytics data store's
 * writable database and passes it, with a table name, to
 * BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable. When the data store is null, nothing
 * happens.
 */
package com.soldavo.android.analytics

class DeleteCarouselTablesTask(
        private val impl: BusinessAnalyticsServiceImpl,
        private val classId: Int
) : () -> Any? {

    override fun invoke(): Unit {
        // Ids 0 to 4 select the imprint, similar-artists, home, curated search and favorites
        // tables, and every other value, negatives included, falls to the browse-kinds table.
        when (classId) {
            0 -> {
                // The database is fetched only after the null check, so no database is requested
                // when the store is missing.
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(" browse_imprint_carousel_items", sq)
                }
            }
            1 -> {
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable("similar_artists_carousel_items", sq)
                }
            }
            2 -> {
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable("home_view_carousel_items", sq)
                }
            }
            3 -> {
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable("curated_search_view_carousel_items", sq)
                }
            }
            4 -> {
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable("favorites_view_carousel_items", sq)
                }
            }
            else -> {
                impl.analyticsDataStore?.let { it ->
                    val sq = it.writableDatabase
                    BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(" browse_kinds_view_carousel_items", sq)
                }
            }
        }
    }
}
