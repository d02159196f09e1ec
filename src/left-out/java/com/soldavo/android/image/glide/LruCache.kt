package com.soldavo.android.image.glide

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.OkHttpClient

open class LruCache<T, Y> {
    val cache: MutableMap<Any?, Any?>

    /**
     * Returns the sum of the sizes of all items in the cache.
     */
    var currentSize: Long = 0

    /**
     * Returns the maximum sum of the sizes of the items in the cache before eviction.
     */
    val maxSize: Long

    /**
     * Creates an access-ordered cache that holds items up to the given total size.
     *
     * @param size The maximum size of the cache, the units must match the units used in [getSize].
     */
    constructor(size: Long) {
        // The third argument turns on access order, so every get moves its entry to the end and
        // iteration starts at the least recently used entry. trimToSize relies on this when it
        // evicts from the head.
        cache = LinkedHashMap(100, 0.75f, true)
        maxSize = size
    }

    /**
     * Creates a holder of header values with a connect timeout and a read/write timeout, in
     * milliseconds; values that are not positive fall back to 10000.
     */
    constructor(connectTimeoutMillis: Long, headers: HashMap<Any?, Any?>, readWriteTimeoutMillis: Long) {
        // This constructor stores the connect timeout in maxSize and the read/write timeout in
        // currentSize. For example, 0 or -5 becomes 10000.
        maxSize = if (connectTimeoutMillis > 0) connectTimeoutMillis else 10000
        // This is a copy of the given headers. toHeadersBuilder reads every key and value back as
        // a String.
        cache = HashMap(headers)
        currentSize = if (readWriteTimeoutMillis > 0) readWriteTimeoutMillis else 10000
    }

    /**
     * Returns the size of the given item; every item counts as 1 unless a subclass overrides this.
     */
    open fun getSize(item: Y?): Int {
        return 1
    }

    /**
     * A callback called whenever an item is evicted from the cache. Subclasses can override.
     *
     * @param key The key of the evicted item.
     * @param item The evicted item.
     */
    open fun onItemEvicted(key: T?, item: Y?) {}

    /**
     * Returns the item in the cache for the given key or null if no such item exists.
     */
    @Synchronized
    operator fun get(key: T): Y? {
        // A hit goes through the access-ordered map, so it also marks the entry as most recently
        // used.
        val entry = cache[key] as Entry<Y>? ?: return null
        return entry.value
    }

    /**
     * Adds the given item to the cache with the given key and returns any previous entry for the
     * given key that may have already been in the cache.
     *
     * If the size of the item is not smaller than [maxSize], the item will not be cached
     * and does not evict existing items.
     */
    @Synchronized
    fun put(key: T, item: Y): Y? {
        val itemSize = getSize(item)
        // An item whose size is equal to or larger than maxSize is reported through onItemEvicted
        // and never stored. With maxSize 1 and the default size of 1, nothing is cached.
        if (itemSize.toLong() >= maxSize) {
            onItemEvicted(key, item)
            return null
        }
        // A null item adds nothing to currentSize.
        if (item != null) {
            currentSize += itemSize.toLong()
        }
        val old = cache.put(key, if (item == null) null else Entry(itemSize, item)) as Entry<Y>?
        if (old != null) {
            // Replacing a key subtracts the old size, so each key is counted once. The callback
            // fires only when the stored value actually changed.
            currentSize -= old.size.toLong()
            if (old.value != item) {
                onItemEvicted(key, old.value)
            }
        }
        trimToSize(maxSize)
        return old?.value
    }

    fun toHeadersBuilder(): Headers.Builder {
        val headersBuilder = Headers.Builder()
        for (entry in cache)
            headersBuilder.add(entry.key as String, entry.value as String)
        return headersBuilder
    }

    @Synchronized
    fun trimToSize(size: Long) {
        // Each pass removes the first entry in iteration order, which is the least recently used
        // one. trimToSize(0) therefore empties the cache.
        while (currentSize > size) {
            val iterator: MutableIterator<MutableMap.MutableEntry<Any?, Any?>> =
                cache.entries.iterator()
            val last = iterator.next()
            val toRemove = last.value as Entry<Y>
            currentSize -= toRemove.size.toLong()
            val key = last.key as T?
            iterator.remove()
            onItemEvicted(key, toRemove.value)
        }
    }

    /** Uses [maxSize] as the connect timeout and [currentSize] as the read and write timeout, in milliseconds. */
    fun applyToHttpClientBuilder(builder: OkHttpClient.Builder) {
        builder
            .connectionPool(
                ConnectionPool(
                    maxIdleConnections = 5,
                    keepAliveDuration = 5,
                    timeUnit = TimeUnit.SECONDS
                )
            )
        // A non-positive value leaves the builder's default timeout unchanged.
        if (maxSize > 0)
            builder.connectTimeout(maxSize, TimeUnit.MILLISECONDS)
        if (currentSize > 0)
            builder.readTimeout(currentSize, TimeUnit.MILLISECONDS).writeTimeout(
                currentSize,
                TimeUnit.MILLISECONDS
            )
        builder.retryOnConnectionFailure(false)
    }

    companion object {
        /** Cancels all calls, stops the dispatcher's executor, evicts pooled connections and closes the cache. */
        @JvmStatic
        fun shutdownHttpClient(builder: OkHttpClient) {
            // Calls are cancelled before the dispatcher's executor is shut down. Failures while
            // closing the cache are ignored so shutdown always completes.
            if (builder.dispatcher != null) {
                builder.dispatcher!!.cancelAll()
                (builder.dispatcher!!.executorService as ThreadPoolExecutor).shutdown()
            }
            if (builder.connectionPool != null) {
                builder.connectionPool!!.evictAll()
            }
            if (builder.cache != null) {
                try {
                    builder.cache!!.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
