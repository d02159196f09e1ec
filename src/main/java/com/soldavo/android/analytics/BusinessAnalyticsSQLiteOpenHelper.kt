/*
 * Keeps carousel items as JSON text in SQLite tables that each have an item_id column and a json
 * column, using Gson to convert in both directions. Store calls append rows, while
 * setCarouselItems clears the home table first. The read methods catch every error and return null
 * or the items read so far. The class also holds a few volatile values about the product detail
 * page in memory only, and these are never written to the database.
 */
package com.soldavo.android.analytics

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.soldavo.android.app.App

/**
 * The version is 6: opening a database with an older number runs onUpgrade, and a new one runs
 * onCreate.
 */
class BusinessAnalyticsSQLiteOpenHelper(app: App) : SQLiteOpenHelper(
        app, "com.soldavo.android:business_analytics", null, 6), BusinessAnalyticsDataStore {
    @JvmField
    val jsonUtil: Gson = Gson()

    override fun fetchCarouselItem(tableName: String, carouselItemId: String): CarouselItem? {
        var cursor: Cursor? = null
        try {
            // Only the first row the cursor returns is read, and any other rows with the same id
            // are ignored.
            cursor = readableDatabase.query(tableName, null, "item_id = ?", arrayOf(carouselItemId), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val json: String = cursor.getString(cursor.getColumnIndexOrThrow("json"))
                try {
                    return jsonUtil.fromJson(json, CarouselItem::class.java)
                } catch (_: Throwable) {
                }
            }
        } catch (_: Throwable) {
        } finally {
            try {
                // This runs even after the early return inside the try, so the cursor is closed on
                // every path.
                cursor?.close()
            } catch (_: Throwable) {
            }
        }
        return null
    }

    /**
     * Each item is inserted on its own, so a failing item is skipped and the loop goes on. Rows
     * are only added, never replaced, so storing the same id twice leaves two rows.
     */
    override fun internalStoreCarouselItems(tableName: String, carouselItems: List<CarouselItem>, database: SQLiteDatabase) {
        for (carouselItem in carouselItems) {
            try {
                val values = ContentValues()
                values.put("item_id", carouselItem.id)
                // If Gson cannot serialise the item, the row is still inserted with an empty json
                // value.
                var json = ""
                try {
                    json = jsonUtil.toJson(carouselItem)
                } catch (_: Throwable) {
                }

                values.put("json", json)
                database.insert(tableName, null, values)
            } catch (_: Throwable) {
            }

        }
    }

    override fun onCreate(database: SQLiteDatabase?) {
        try {
            // All statements share one try, so if one fails the ones after it are not run and the
            // error is dropped.
            database!!.execSQL("CREATE TABLE home_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE  browse_kinds_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE  browse_imprint_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE favorites_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS bundled_content_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS curated_search_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS similar_artists_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS  browse_imprint_carousel_items(item_id TEXT, json)")
        } catch (_: Throwable) {
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) {
            return
        } else if (oldVersion < 6) {
            // Any database older than 6, for example version 5, gets the four later tables; IF NOT
            // EXISTS lets this run even when some of them already exist.
            database.execSQL("CREATE TABLE IF NOT EXISTS bundled_content_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS curated_search_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS similar_artists_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS  browse_imprint_carousel_items(item_id TEXT, json)")
        }
    }

    override fun storeBrowseKindsViewCarouselItems(carouselItems: List<CarouselItem>) {
        internalStoreCarouselItems(" browse_kinds_view_carousel_items", carouselItems, writableDatabase)
    }

    override fun storeCuratedSearchViewCarouselItems(carouselItems: List<CarouselItem>) {
        internalStoreCarouselItems("curated_search_view_carousel_items", carouselItems, writableDatabase)
    }

    override fun storeHomeViewCarouselItems(carouselItems: ArrayList<CarouselItem>) {
        internalStoreCarouselItems("home_view_carousel_items", carouselItems, writableDatabase)
    }

    /**
     * Every stored home-view item; an empty list when the query fails.
     */
    override fun getCarouselItems(): List<CarouselItem> {
        val items = ArrayList<CarouselItem>()
        try {
            // The use block closes the cursor, and a row whose JSON fails to parse is skipped
            // while the rest are still read.
            readableDatabase.query("home_view_carousel_items", arrayOf("json"), null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    try {
                        items.add(jsonUtil.fromJson(cursor.getString(0), CarouselItem::class.java))
                    } catch (_: Throwable) {
                    }
                }
            }
        } catch (_: Throwable) {
        }
        return items
    }

    /**
     * Replaces the home-view items with these.
     */
    override fun setCarouselItems(carouselItems: List<CarouselItem>) {
        val database = writableDatabase
        // The delete and insert are not in one transaction, so a reader in between can see an
        // empty table, and failed inserts leave fewer items than were given.
        internalDeleteTable("home_view_carousel_items", database)
        internalStoreCarouselItems("home_view_carousel_items", carouselItems, database)
    }

    @Volatile
    private var pdpSource: String? = null

    @Volatile
    private var pdpMainViewName: BusinessAnalyticsViewName? = null

    @Volatile
    private var scrollEventEmitted = false

    override fun setPDPSource(source: String) {
        pdpSource = source
    }

    override fun setPDPMainViewName(viewName: BusinessAnalyticsViewName) {
        pdpMainViewName = viewName
    }

    override fun setScrollEventEmitted(emitted: Boolean) {
        scrollEventEmitted = emitted
    }

    companion object {
        /**
         * Never assigned in this class.
         */
        @JvmField
        var instance: BusinessAnalyticsSQLiteOpenHelper? = null

        @JvmStatic
        fun internalDeleteTable(tableName: String, database: SQLiteDatabase) {
            try {
                // A null where clause removes every row while keeping the table, and errors are
                // ignored.
                database.delete(tableName, null, null)
            } catch (_: Throwable) {
            }
        }
    }
}
