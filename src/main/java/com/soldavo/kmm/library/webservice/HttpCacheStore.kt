package com.soldavo.kmm.library.webservice

import android.database.Cursor
import com.soldavo.android.webservices.kmm.AndroidKmmDatabaseDelegate

/**
 * Cached response bodies in the http_cache table of the KMM database, keyed by the request's
 * cache key. Entries live 30 minutes.
 */
class HttpCacheStore(val databaseClient: AndroidKmmDatabaseDelegate) {

    init {
        val database = databaseClient.db
        var version = 0
        // If the version cannot be read it is treated as 0, so the table creation is attempted
        // again.
        try {
            version = database.version
        } catch (e: Throwable) {
        }
        // The table is created only while the schema version is below 1. Setting version 1
        // afterwards skips this on later openings.
        if (version < 1) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS http_cache(key string primary key, timestamp integer, data string);")
            } catch (e: Throwable) {
            }
            try {
                database.version = 1
            } catch (e: Throwable) {
            }
        }
    }

    fun getHttpCacheData(cacheKey: String): String? {
        // Entries older than 30 minutes are dropped before every lookup.
        val statement = "DELETE FROM http_cache where timestamp < " + (System.currentTimeMillis() - 1800000L) + ";"
        try {
            databaseClient.db.execSQL(statement)
        } catch (e: Throwable) {
        }
        // Single quotes are doubled so the key stays inside the SQL literal. For example, a'b
        // becomes 'a''b'.
        val query = "SELECT data FROM http_cache WHERE key = '" + cacheKey.replace("'", "''") + "';"
        var data: String? = null
        var cursor: Cursor? = null
        try {
            cursor = databaseClient.db.rawQuery(query, null)
        } catch (e: Throwable) {
        }
        // The cursor is null only when the query itself failed. In that case the result stays
        // null.
        if (cursor != null) {
            try {
                cursor.moveToNext()
            } catch (e: Throwable) {
            }
            // When the query ran but found no row, getString throws and the throw is caught. A
            // miss therefore returns null.
            try {
                data = cursor.getString(0)
            } catch (e: Throwable) {
            }
            try {
                cursor.close()
            } catch (e: Throwable) {
            }
        }
        return data
    }

    fun setHttpCacheData(cacheKey: String, cacheData: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // Both values are quote-escaped the same way as in the lookup. Because key is the table's
        // primary key, INSERT OR REPLACE overwrites any earlier row for the same key and refreshes
        // its timestamp.
        val key = cacheKey.replace("'", "''")
        val data = cacheData.replace("'", "''")
        val statement = StringBuilder("INSERT OR REPLACE INTO http_cache (key, timestamp, data) values ('")
            .append(key).append("', ").append(currentTimeMillis)
            .append(", '").append(data).append("');").toString()
        try {
            databaseClient.db.execSQL(statement)
        } catch (e: Throwable) {
        }
    }
}
