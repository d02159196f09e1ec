/*
 * Returns a value loaded from Bugsnag storage when invoked, using the kind field to choose the
 * source. Kinds 0 and 1 go through invoke2, which reads from the module's device ID store. Any
 * other kind reads the last run info under the store's read lock and then overwrites it.
 */
package com.soldavo.android.crashreporting.bugsnag

import kotlin.concurrent.withLock
import kotlin.jvm.internal.Lambda
import com.bugsnag.android.DeviceIdStore
import com.bugsnag.android.LastRunInfo
import com.bugsnag.android.LastRunInfoStore

// Shared lambda class: kind 0 loads the device ID, 1 the internal device ID, others the last run info.
class `StorageModule$deviceId$2`(
        private val module: StorageModule,
        private val kind: Int
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0 -> invoke2()
        1 -> invoke2()
        else -> {
            // Reading value on the Lazy delegate creates the store on first use and reuses it
            // afterwards.
            val lastRunInfoStore = (module.`lastRunInfoStore$delegate` as Lazy<*>).value as LastRunInfoStore
            // Only the load runs under the read lock; the persist below runs after the lock is
            // released.
            val lastRunInfo = lastRunInfoStore.lock.readLock().withLock {
                try {
                    lastRunInfoStore.loadImpl()
                } catch (e: Throwable) {
                    lastRunInfoStore.logger.w("Unexpectedly failed to load LastRunInfo.", e)
                    // A failed load makes invoke return null, but the reset below still runs.
                    null
                }
            }
            // Reset the stored info once it has been read.
            ((module.`lastRunInfoStore$delegate` as Lazy<*>).value as LastRunInfoStore).persist(LastRunInfo(0, false, false))
            lastRunInfo
        }
    }

    fun invoke2(): String? {
        val deviceIdStore: DeviceIdStore = module.`deviceIdStore$delegate`.value as DeviceIdStore
        return when (kind) {
            0 -> {
                val persistence = deviceIdStore.persistence
                // Kind 0 takes the first non-null of three sources in order: loadDeviceId(false),
                // the install.iud shared-preferences string, then loadDeviceId(true). If all three
                // are null, it returns null.
                persistence.loadDeviceId(false)
                    ?: deviceIdStore.sharedPrefMigrator.prefs?.getString("install.iud", null)
                    ?: persistence.loadDeviceId(true)
            }
            else -> deviceIdStore.internalPersistence.loadDeviceId(true)
        }
    }
}
