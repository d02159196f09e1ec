package o.com.soldavo.android.webservices

import com.soldavo.android.app.App
import o.coil.memory.EmptyStrongMemoryCache
import o.okhttp3.internal.cache.CacheStrategy
import o.org.jdom2.DefaultJDOMFactory

object HttpClientFactory {

    val instance : EmptyStrongMemoryCache

    /**
     * Built once, on first access of the object, from App.getInstance() at that moment.
     */
    init {
        val factory = DefaultJDOMFactory()
        val application = App.getInstance()
        instance = EmptyStrongMemoryCache(factory, CacheStrategy(application))
    }
}
