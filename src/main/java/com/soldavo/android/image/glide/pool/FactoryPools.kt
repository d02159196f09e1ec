package com.soldavo.android.image.glide.pool

import androidx.core.util.Pools
import com.bumptech.glide.util.pool.FactoryPools.Factory
import com.bumptech.glide.util.pool.FactoryPools.Poolable
import com.bumptech.glide.util.pool.FactoryPools.Resetter
import com.bumptech.glide.util.pool.FactoryPools as GlideFactoryPools

abstract class FactoryPools {
    companion object {
        /** Shared instance passed to every pool built by [threadSafe]. */
        @JvmField
        val EMPTY_RESETTER: Resetter<Any> = Resetter<Any> { }

        /**
         * Returns a thread safe pool (glide's FactoryPool) backed by a synchronized pool.
         *
         * @param maxPoolSize The maximum number of individual instances of the underlying pool class the pool
         * maintains.
         * @param factory Used to create new instances.
         */
        @JvmStatic
        fun <T : Poolable> threadSafe(maxPoolSize: Int, factory: Factory<T>): Pools.Pool<T> {
            // Every pool shares EMPTY_RESETTER. Pools.SynchronizedPool keeps at most maxPoolSize
            // instances and makes acquire and release thread safe.
            @Suppress("UNCHECKED_CAST")
            return GlideFactoryPools.threadSafe(
                maxPoolSize, factory, EMPTY_RESETTER as Resetter<T>
            )
        }
    }
}
