package o.com.soldavo.android.webservices.client.util

import o.coil.ImageLoaders
import o.kotlin.InitializedLazyImpl

/**
 * Call from a coroutine. The cast throws if the shared loader is another type.
 */
suspend fun clearLocaleChangedHttpCache() {
    (ImageLoaders.getInstance() as InitializedLazyImpl).deleteHTTPCache()
}
