/*
 * Holds one EmptyStrongMemoryCache, built on first access from a DefaultJDOMFactory and a
 * CacheStrategy over App.getInstance(), which must be available by then.
 */
package o.com.soldavo.android.webservices

import com.soldavo.android.app.App
import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory

object HttpClientFactory {

    val instance : EmptyStrongMemoryCache

    init {
        val factory = DefaultJDOMFactory()
        val application = App.getInstance()
        instance = EmptyStrongMemoryCache(factory, CacheStrategy(application))
    }
}
