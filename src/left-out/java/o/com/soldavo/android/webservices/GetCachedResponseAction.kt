/*
 * Looks up the cached response text for one key in http_cache. It returns null when no row
 * matches, when the row has expired or when the lookup fails. Expired rows are deleted as they are
 * read, so later lookups for that key also miss.
 */
package o.com.soldavo.android.webservices

import android.database.Cursor
import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

class GetCachedResponseAction(private val strategy: CacheStrategy, private val key: String) {

    fun execute(): String? {
        var cursor: Cursor? = null
        try {
            var entry: HttpCacheEntry? = null
            val db = (strategy.cacheResponse as PostPlayInfoTableHelper).writableDatabase
            cursor = db.rawQuery("SELECT * FROM http_cache where cache_key = ?", arrayOf(key))
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    val expires = cursor.getLong(cursor.getColumnIndex("expires"))
                    val response = cursor.getString(cursor.getColumnIndex("response"))
                    entry = HttpCacheEntry(expires, response)
                } else {
                    entry = null
                }

                // Only rows whose expiry is strictly in the past are removed. For example, expires
                // 1000 at now 1001 returns null, while expires equal to now is still returned.
                if (entry != null && entry.expires < System.currentTimeMillis()) {
                    db.execSQL("DELETE FROM http_cache where cache_key = ?", arrayOf(key))
                    entry = null
                }

                return entry?.response
            } catch (throwable: Throwable) {
                // swallow; whatever entry was read so far is still returned
                return entry?.response
            }

        } catch (throwable: Throwable) {
            // swallow
            return null
        } finally {
            // Close is wrapped on its own so that a close failure does not replace the value
            // already being returned.
            try {
                cursor?.close()
            } catch (throwable: Throwable) {
                // swallow
            }
        }
    }
}
