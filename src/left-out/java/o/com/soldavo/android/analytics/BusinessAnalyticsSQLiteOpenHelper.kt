/*
 * Keeps carousel items in a local SQLite database, one table per screen, each row holding an item
 * id and the item serialized to JSON. The store methods pick a table name and hand the list to
 * internalStoreCarouselItems, which writes one row per item. fetchCarouselItem reads a row back by
 * table and id and parses its JSON. Both paths use the Gson held in jsonUtil, and most failures
 * are swallowed rather than reported to the caller.
 */
package o.com.soldavo.android.analytics

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.app.App
import java.util.ArrayList
import coil.memory.EmptyStrongMemoryCache

/**
 * Schema version 6 is given to SQLiteOpenHelper. A new database file runs onCreate, while a file
 * saved under an older version runs onUpgrade.
 */
class BusinessAnalyticsSQLiteOpenHelper(app: App) : SQLiteOpenHelper(app, "com.soldavo.android:business_analytics", null, 6), BusinessAnalyticsDataStore {
    // Holds the Gson instance used to (de)serialize carousel items
    @JvmField
    val jsonUtil = EmptyStrongMemoryCache(2)

    companion object {
        @JvmField
        var instance: BusinessAnalyticsSQLiteOpenHelper? = null

        @JvmStatic
        fun internalDeleteTable(database: SQLiteDatabase, tableName: String) {
            try {
                database.delete(tableName, null, null)
            } catch (t: Throwable) {
            }
        }
    }

    override fun onCreate(database: SQLiteDatabase?) {
        // All statements share one try, so if one throws, the ones after it are skipped without
        // any signal.
        try {
            database!!.execSQL("CREATE TABLE home_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE  browse_kinds_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE  browse_imprint_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE favorites_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS bundled_content_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS curated_search_view_carousel_items(item_id TEXT, json)")
            database.execSQL("CREATE TABLE IF NOT EXISTS similar_artists_carousel_items(item_id TEXT, json)")
            // IF NOT EXISTS lets this repeat a table already created above without throwing.
            database.execSQL("CREATE TABLE IF NOT EXISTS  browse_imprint_carousel_items(item_id TEXT, json)")
        } catch (t: Throwable) {
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) return

        // Only the four tables added for version 6 are created here. Existing tables and their
        // rows are left as they are, and IF NOT EXISTS makes a rerun harmless.
        if (oldVersion < 6) {
            with(database) {
                execSQL("CREATE TABLE IF NOT EXISTS bundled_content_carousel_items(item_id TEXT, json)")
                execSQL("CREATE TABLE IF NOT EXISTS curated_search_view_carousel_items(item_id TEXT, json)")
                execSQL("CREATE TABLE IF NOT EXISTS similar_artists_carousel_items(item_id TEXT, json)")
                execSQL("CREATE TABLE IF NOT EXISTS  browse_imprint_carousel_items(item_id TEXT, json)")
            }
        }
    }

    fun storeHomeViewCarouselItems(carouselItems: ArrayList<CarouselItem>) {
        internalStoreCarouselItems("home_view_carousel_items", carouselItems, writableDatabase)
    }

    fun storeBrowseKindsViewCarouselItems(carouselItems: List<CarouselItem>) {
        internalStoreCarouselItems(" browse_kinds_view_carousel_items", carouselItems, writableDatabase)
    }

    fun storeCuratedSearchViewCarouselItems(carouselItems: List<CarouselItem>) {
        internalStoreCarouselItems("curated_search_view_carousel_items", carouselItems, writableDatabase)
    }

    fun fetchCarouselItem(carouselTableName: String, carouselItemId: String): CarouselItem? {
        var cursor: Cursor? = null
        var item: CarouselItem? = null

        try {
            // Only the first matching row is read, so if an id was stored more than once, the
            // earliest-returned row wins.
            cursor = readableDatabase.query(carouselTableName, null, "item_id = ?", arrayOf(carouselItemId), null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                val json: String = cursor.getString(cursor.getColumnIndexOrThrow("json"))
                try {
                    item = (jsonUtil.weakMemoryCache as Gson).fromJson(CarouselItem::class.java, json)
                } catch (t: Throwable) {
                }
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

        // Null is returned when no row matches, when the query throws, or when the JSON fails to
        // parse.
        return item
    }

    fun internalStoreCarouselItems(tableName: String, list: List<CarouselItem>, sqLiteDatabase: SQLiteDatabase) {
        // An empty list writes nothing. Each item has its own try, so one bad item does not stop
        // the rest.
        for (carouselItem in list) {
            try {
                val values = ContentValues()
                values.put("item_id", carouselItem.id)
                var json = ""
                try {
                    // If serialization throws, the row is still inserted, with json keeping its
                    // initial value.
                    json = (jsonUtil.weakMemoryCache as Gson).toJson(carouselItem)
                } catch (ignore: Throwable) {
                }

                values.put("json", json)
                // This is a plain insert with no replacement, so storing the same id twice leaves
                // two rows.
                sqLiteDatabase.insert(tableName, null, values)
            } catch (ignore: Throwable) {
            }
        }
    }

}
