/*
 * Deletes every row of the http_cache table through the helper taken from the strategy's
 * cacheResponse, and ignores any failure.
 */
package o.com.soldavo.android.webservices

import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

class ClearCacheAction(private val strategy: CacheStrategy) {

    fun execute() {
        try {
            (strategy.cacheResponse as PostPlayInfoTableHelper).writableDatabase.delete("http_cache", null, null)
        }
        catch (throwable: Throwable) {
            // swallow
        }
    }
}
