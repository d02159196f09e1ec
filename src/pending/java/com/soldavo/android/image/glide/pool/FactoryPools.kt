package com.soldavo.android.image.glide.pool

import androidx.core.util.Pools
import coil.ImageLoader
import coil.network.EmptyNetworkObserver

abstract class FactoryPools {
    companion object {
        /** Shared instance passed to every pool built by [threadSafe]. */
        @JvmField
        val EMPTY_RESETTER = EmptyNetworkObserver(10)

        /**
         * Returns a thread safe [coil.ImageLoader.Builder] backed by a synchronized pool.
         *
         * @param maxPoolSize The maximum number of individual instances of the underlying pool class the pool
         * maintains.
         * @param factory Used to create new instances.
         */
        @JvmStatic
        fun threadSafe(maxPoolSize: Int, factory: Factory<*>?): ImageLoader.Builder {
            // Every pool shares EMPTY_RESETTER. Pools.SynchronizedPool keeps at most maxPoolSize
            // instances and makes acquire and release thread safe.
            return ImageLoader.Builder(
                Pools.SynchronizedPool(maxPoolSize), factory, EMPTY_RESETTER
            )
        }
    }
}
