/*
 * Deletes every http_cache row whose expiry time is already past and leaves unexpired rows in
 * place. A row expiring exactly now is kept, and errors are ignored.
 */
package o.com.soldavo.android.webservices

import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy

class PruneCacheAction(private val strategy: CacheStrategy) {

    fun execute() {
        try {
            (strategy.cacheResponse as PostPlayInfoTableHelper).writableDatabase.delete("http_cache", "expires < " + System.currentTimeMillis(), null)
        }
        catch (throwable: Throwable) {
            // swallow
        }
    }
}
