package o.com.soldavo.android.webservices.manager

import com.google.gson.internal.`ConstructorConstructor$8`
import o.coil.memory.EmptyStrongMemoryCache

/**
 * Holds the URL source, which may be null, and the HTTP client.
 */
class RestWebServiceImpl(
    @JvmField val urlProvider: `ConstructorConstructor$8`?,
    @JvmField val httpClient: EmptyStrongMemoryCache
)
