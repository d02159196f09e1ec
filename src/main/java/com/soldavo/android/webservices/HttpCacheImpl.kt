/*
 * Keeps HTTP response strings in a SQLite table keyed by a cache key, each with an expiry time
 * thirty minutes after it was last written. Each database call runs on this instance's
 * single-thread executor, used as a coroutine dispatcher, and the suspend methods await that work
 * before returning. Instances reuse one InnerDB helper that is stored in a companion field once it
 * is created. Failures are swallowed: writes end silently and reads return null.
 */
package com.soldavo.android.webservices

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.soldavo.android.app.App
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async

class HttpCacheImpl
(
    app: App
) : HttpCache
{

    class InnerDB
        (
        app: App
    ) : SQLiteOpenHelper(app, "http-cache",
        null, 1)
    {

        companion object
        {
            // Set by the first HttpCacheImpl to be constructed and reused by every later one.
            var instance: InnerDB? = null
        }

        override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
        {

        }

        override fun onCreate(database: SQLiteDatabase?)
        {
            if (database == null) return
            // The table has no primary key or unique constraint, so one row per key holds only
            // because setCachedResponse tries an update before it inserts.
            database.execSQL("CREATE TABLE http_cache(" +
                    "cache_key TEXT, expires TEXT, response TEXT);")
        }

    }

    data class Entry(
        val expires: Long,
        val response: String
    )

    val db: InnerDB = with(InnerDB)
    {
        if (instance == null)
        {
            instance = InnerDB(app)
        }
        instance!!
    }

    // With one thread, calls from concurrent callers run one after another, so the
    // update-then-insert in setCachedResponse cannot interleave with another write from this
    // instance.
    val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override suspend fun prune()
    {
        try
        {
            CoroutineScope(dispatcher).async()
            {
                try
                {
                    // The current time is joined into the where clause as a literal, so rows whose
                    // expiry is earlier than now are removed.
                    db.writableDatabase.delete("http_cache", "expires < " + System.currentTimeMillis(), null)
                }
                catch (throwable: Throwable)
                {
                }
            }.await()
        }
        catch (throwable: Throwable)
        {
        }
    }

    override suspend fun clear()
    {
        try
        {
            CoroutineScope(dispatcher).async()
            {
                try
                {
                    val db = db.writableDatabase
                    // A null where clause deletes every row.
                    db.delete("http_cache", null, null)
                }
                catch (throwable: Throwable)
                {
                }
            }.await()
        }
        catch (throwable: Throwable)
        {
        }
    }

    override suspend fun setCachedResponse(
            key: String,
            response: String
    )
    {
        try
        {
            CoroutineScope(dispatcher).async()
            {
                System.currentTimeMillis()
                try
                {
                    // The same values serve the update and the insert; cache_key is added only for
                    // the insert, because the update matches rows through its where clause.
                    val values = ContentValues()
                    // entries stay valid for 30 minutes
                    values.put("expires", System.currentTimeMillis() + 1800000L)
                    values.put("response", response)
                    val db = db.writableDatabase
                    // update returns the number of changed rows, and 0 means the key is absent.
                    // For example, the first store for "a" updates 0 rows and inserts one; a
                    // second store updates 1 row and resets its expiry.
                    val updated = db.update("http_cache", values, "cache_key = ?", arrayOf(key))
                    if (updated == 0)
                    {
                        values.put("cache_key", key)
                        db.insert("http_cache", null, values)
                    }
                }
                catch (throwable: Throwable)
                {
                }
            }.await()
        }
        catch (throwable: Throwable)
        {
        }
    }

    override suspend fun getCachedResponse(
            key: String
    ): String? = try
    {
        CoroutineScope(dispatcher).async()
        {
            var cursor: Cursor? = null
            var entry: Entry? = null
            try
            {
                val db = db.writableDatabase
                // A writable handle is used because an expired row may be deleted below.
                cursor = db.rawQuery("SELECT * FROM http_cache where cache_key = ?", arrayOf(key))
                try
                {
                    // moveToFirst is false when nothing matches, which leaves entry null; only the
                    // first matching row is read.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        val expires = cursor.getLong(cursor.getColumnIndex("expires"))
                        val response = cursor.getString(cursor.getColumnIndex("response"))
                        entry = Entry(expires, response)
                    }
                    // expired entries are removed and treated as missing
                    if (entry != null && entry.expires < System.currentTimeMillis())
                    {
                        db.execSQL("DELETE FROM http_cache where cache_key = ?", arrayOf<Any?>(key))
                        entry = null
                    }
                }
                catch (throwable: Throwable)
                {
                }
            }
            catch (throwable: Throwable)
            {
            }
            // The cursor is closed after both try blocks, so it is closed even when reading or
            // deleting failed.
            cursor?.apply() { try { close() } catch (throwable: Throwable) { } }
            entry?.response
        }.await()
    }
    catch (throwable: Throwable)
    {
        // Any failure, including cancellation of the await, is reported as a cache miss.
        null
    }

}
