/*
 * Builds one of two image caches, chosen by classId, from the Koin scope registry cast to a
 * Context. Id 0 returns a RealMemoryCache sized from the device memory class, and any other id
 * returns a process-wide DiskCache. The memory branch picks a percentage, reads the memory class,
 * and creates a size-bounded strong cache only when the byte size is positive. The disk branch
 * builds its cache once under a lock and returns the stored instance on later calls.
 */
package com.soldavo.android.image.coil

import android.app.ActivityManager
import android.content.Context
import androidx.core.content.ContextCompat
import coil.util.SingletonDiskCache
import coil.disk.DiskCache
import coil.memory.EmptyStrongMemoryCache
import coil.memory.RealMemoryCache
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import coil.memory.StrongMemoryCache
import coil.request.RequestService
import kotlin.io.FilesKt
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.Dispatchers
import okio.FileSystem
import okio.Path
import com.soldavo.android.di.koin.Koin

class ImageLoaderBuilderLambda0(
    @JvmField val koin: Koin,
    @JvmField val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val context = this.koin.scopeRegistry as Context
                // Low-RAM devices get a smaller share of the memory class
                var getMaxSizePercent = 0.2
                // If the ActivityManager lookup or the low-RAM query throws, the 0.2 default is
                // kept.
                try {
                    if (ContextCompat.getSystemService(context, ActivityManager::class.java)!!.isLowRamDevice) {
                        getMaxSizePercent = 0.15
                    }
                } catch (unused: Exception) {
                }
                // The strong cache and the RealMemoryCache both get this weak cache, so the two
                // layers share it.
                val realWeakMemoryCache = RealWeakMemoryCache(0)
                var maxSize = 0
                if (getMaxSizePercent > 0.0) {
                    // 256 is the fallback memory class in MB when the lookup below throws.
                    var memoryClass = 256
                    try {
                        val activityManager = ContextCompat.getSystemService(context, ActivityManager::class.java)!!
                        // FLAG_LARGE_HEAP selects the large memory class
                        memoryClass = if ((context.applicationInfo.flags and 1048576) != 0) {
                            activityManager.largeMemoryClass
                        } else {
                            activityManager.memoryClass
                        }
                    } catch (unused: Exception) {
                    }
                    // Converts a share of the memory class in MB to bytes. For example, 0.2 * 256
                    // * 1024 * 1024 = 53687091.2, which truncates to 53687091.
                    maxSize = (getMaxSizePercent * memoryClass * 1024.0 * 1024.0).toInt()
                }
                // maxSize stays 0 only when the percentage is not positive, and then no
                // size-bounded cache is made.
                val strongMemoryCache: StrongMemoryCache = if (maxSize > 0) {
                    RequestService(maxSize, realWeakMemoryCache)
                } else {
                    EmptyStrongMemoryCache(realWeakMemoryCache)
                }
                return RealMemoryCache(strongMemoryCache, realWeakMemoryCache)
            }
            else -> {
                val context = this.koin.scopeRegistry as Context
                // The lock makes the null check and the store one step, so concurrent callers get
                // a single DiskCache for the same directory.
                synchronized(SingletonDiskCache.INSTANCE) {
                    var disk = SingletonDiskCache.instance
                    if (disk == null) {
                        val builder = DiskCache.Builder()
                        builder.fileSystem = FileSystem.SYSTEM
                        // The size is 2% of the directory's disk space, clamped by the next two
                        // settings to between 10485760 and 262144000 bytes.
                        builder.maxSizePercent = 0.02
                        builder.minimumMaxSizeBytes = 10485760
                        builder.maximumMaxSizeBytes = 262144000
                        builder.cleanupDispatcher = Dispatchers.IO
                        // A null cacheDir throws before anything is stored, so the singleton stays
                        // null and the next call tries again.
                        val cacheDir = context.cacheDir ?: throw IllegalStateException("cacheDir == null")
                        cacheDir.mkdirs()
                        val file = FilesKt.resolve(cacheDir)
                        builder.directory = Path.Companion.`get$default`(file)
                        disk = builder.build()
                        SingletonDiskCache.instance = disk
                    }
                    return disk
                }
            }
        }
    }
}
