package com.soldavo.android.image.coil.memory

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.MutableIntObjectMap
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearEasing
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.utils.DropShadow
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.file.FileResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.FileMetaData
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableWebView
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui8.widget.ScrollView
import java.io.ByteArrayOutputStream
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import coil.memory.MemoryCache

/**
 * Weak bitmap cache keyed by [MemoryCache.Key]. The same two fields also back several small
 * callbacks, so the meaning of [cache] and [operationsSinceCleanUp] depends on the constructor used.
 */
class RealWeakMemoryCache : ScrollView.OnScrollListener {

    companion object {
        // The number of operations from present before we trigger cleaning up.
        // This cuts down the number of times we need to clean up the cache.
        private const val OPERATIONS_BETWEEN_CLEAN_UPS = 10
    }

    @JvmField
    var cache: Any? = null

    // For the weak cache: the number of writes since the last clean up. Other roles store their
    // int state (quality, codec kind, state, span size, ...) here.
    @JvmField
    var operationsSinceCleanUp = 0

    /**
     * The stored size orders the entries, and the identity hash allows a quick match against an
     * incoming bitmap.
     */
    private data class InternalValue(val identityHashCode: Int, val bitmap: Reference<Bitmap>, val extras: Map<String, Any>, val size: Int)

    constructor()

    constructor(operationsSinceCleanUp: Int, cache: Any?) {
        this.cache = cache
        this.operationsSinceCleanUp = operationsSinceCleanUp
    }

    constructor(kind: Int) {
        when (kind) {
            1 -> {
                // Keyframe map with a 300 ms duration.
                operationsSinceCleanUp = 300
                // Maps a time in ms to its keyframe entity. at() replaces any entity already
                // stored at the same time.
                cache = MutableIntObjectMap<KeyframesSpec.KeyframeEntity<Float?>>()
            }
            4 -> {
                operationsSinceCleanUp = 255
                cache = null
            }
            5 -> {
                // Power-of-two table; the int field holds the index mask.
                var length = 2
                for (step in 1 until 10) {
                    length *= 2
                }
                operationsSinceCleanUp = length - 1
                cache = arrayOfNulls<String>(length)
            }
            6 -> {
                // JPEG at quality 100 is what transcode() passes to compress().
                cache = Bitmap.CompressFormat.JPEG
                operationsSinceCleanUp = 100
            }
            else -> cache = LinkedHashMap<MemoryCache.Key, ArrayList<InternalValue>>()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    operator fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int) {
        // Only the default or the fallback kind stores this map type. With any other role, this
        // cast throws.
        val cache = this.cache as LinkedHashMap<MemoryCache.Key, ArrayList<InternalValue>>

        // Create a new list for this entry in the cache if none exists.
        val cachedValues = cache.getOrPut(key) { ArrayList() }

        val newValue = InternalValue(System.identityHashCode(bitmap), WeakReference(bitmap), extras, size)
        var insertIndex = cachedValues.size

        // Replace the lowest entry that is the same size or smaller than the provided bitmap.
        for (i in cachedValues.indices) {
            val cachedValue = cachedValues[i]
            // Lists stay sorted by size, largest first, so the new value goes before the first
            // entry no larger than it.
            if (size >= cachedValue.size) {
                insertIndex = i

                // The identity hash is compared first so most mismatches are rejected without
                // reading the weak reference.
                if (cachedValue.identityHashCode == newValue.identityHashCode &&
                    cachedValue.bitmap.get() === bitmap
                ) {
                    // Don't allow multiple of the same bitmap.
                    cachedValues[i] = newValue
                } else {
                    cachedValues.add(insertIndex, newValue)
                }
                break
            }
        }

        // This holds only when no slot was found above. For an empty list, both values are 0, so
        // the value is appended.
        if (insertIndex == cachedValues.size) {
            // Add the bitmap to the end of the list if it smaller than the rest.
            cachedValues += newValue
        }

        // Clean up the cache.
        if (operationsSinceCleanUp++ >= OPERATIONS_BETWEEN_CLEAN_UPS) {
            cleanUp()
        }
    }

    /** Removes dead weak references and cleared bitmaps from the cache. */
    @Suppress("UNCHECKED_CAST")
    internal fun cleanUp() {
        operationsSinceCleanUp = 0
        val cacheIterator = (cache as LinkedHashMap<MemoryCache.Key, ArrayList<InternalValue>>).values.iterator()
        while (cacheIterator.hasNext()) {
            val cachedValues = cacheIterator.next()

            // An empty list, or a single entry whose bitmap was collected, drops the whole key.
            if (cachedValues.size <= 1) {
                if (cachedValues.firstOrNull()?.bitmap?.get() == null) {
                    cacheIterator.remove()
                }
            } else {
                var i = 0
                for (j in cachedValues.indices) {
                    // Each removal shifts later entries left, so i counts removals and j - i is
                    // the live index. For [dead, live, dead]: j=0 removes index 0 (i=1), j=1 reads
                    // index 0, j=2 reads index 1 and removes it.
                    val internalValue = cachedValues[j - i]
                    if (internalValue.bitmap.get() == null) {
                        cachedValues.removeAt(j - i++)
                    }
                }

                if (cachedValues.isEmpty()) {
                    cacheIterator.remove()
                }
            }
        }
    }

    /**
     * The int field acts as a cursor into the list held in cache.
     */
    fun hasNext(): Boolean = operationsSinceCleanUp < (cache as ArrayList<*>).size

    fun hasShadow(): Boolean = (cache as DropShadow?) != null

}
