/*
 * Stores a response for a key in http_cache with an expiry 30 minutes ahead. It updates the
 * matching row, or inserts one if none matched, and ignores failures.
 */
package o.com.soldavo.android.webservices

import android.content.ContentValues
import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

class SetCachedResponseAction(
        private val strategy: CacheStrategy,
        private val key: String,
        private val response: String
) {
    // cached responses are kept for 30 minutes
    private val ttl = 30 * 60 * 1000

    fun execute() {
        try {
            val expires = System.currentTimeMillis() + ttl
            val values = ContentValues()
            values.put("expires", expires)
            values.put("response", response)
            val db = (strategy.cacheResponse as PostPlayInfoTableHelper).writableDatabase
            val rowsAffected = db.update("http_cache", values, "cache_key = ?", arrayOf(key))
            // Update and then insert together act as an upsert. For example, storing at 1,000,000
            // ms sets expires to 2,800,000, and only the insert needs cache_key added.
            if (rowsAffected == 0) {
                values.put("cache_key", key)
                db.insert("http_cache", null, values)
            }
        } catch (throwable: Throwable) {
            // swallow
        }
    }
}
