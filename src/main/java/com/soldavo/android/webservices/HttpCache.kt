package com.soldavo.android.webservices

/**
 * All members are suspend functions, so they can only be called from a coroutine or another
 * suspend function.
 */
interface HttpCache {
    
    /**
     * Cache the result.
     */
    suspend fun setCachedResponse(cacheKey: String, value: String)
    
    /**
     * Gets a cached result, if present.
     */
    suspend fun getCachedResponse(cacheKey: String): String?
    
    /**
     * Drop expired entries.
     */
    suspend fun prune()
    
    /**
     * Drop all entries from the cache.
     */
    suspend fun clear()
    
}
