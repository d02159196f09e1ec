/*
 * StorageModule keeps eight fields whose contents depend on the constructor. The first constructor
 * fills every field with a future() loader, and some of those loaders read sibling fields through
 * this module. The second constructor stores a Context, an ImmutableConfig, a Logger, a
 * DeviceBuildInfo and the data directory directly in fields named for other things. It wraps only
 * the remaining three fields in loaders. Readers must cast each field according to which
 * constructor built the module.
 */
package com.soldavo.android.crashreporting.bugsnag

import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.transition.ViewOverlayApi14
import com.bugsnag.android.internal.BackgroundTaskService
import com.bugsnag.android.internal.ImmutableConfig
import com.soldavo.android.crashreporting.bugsnag.dag.ConfigModule
import com.bugsnag.android.internal.dag.SystemServiceModule
import java.io.Serializable
import okhttp3.`CertificatePinner$check$1`
import com.bugsnag.android.ConnectivityCompat
import com.bugsnag.android.DeviceBuildInfo
import com.bugsnag.android.Logger
import com.bugsnag.android.MemoryTrimState
import com.bugsnag.android.TrackerModule

class StorageModule : ViewOverlayApi14 {
    /**
     * Loaders read this and the next two fields with .value, so they must always hold a Lazy.
     */
    @JvmField val `sharedPrefMigrator$delegate`: Lazy<*>
    @JvmField val `deviceIdStore$delegate`: Lazy<*>
    @JvmField val `deviceId$delegate`: Lazy<*>
    /**
     * These five fields are typed loosely because the second constructor puts plain values in
     * them.
     */
    @JvmField val `internalDeviceId$delegate`: Any
    @JvmField val `userStore$delegate`: Any
    @JvmField val `lastRunInfoStore$delegate`: Any
    @JvmField val `sessionStore$delegate`: Any
    @JvmField val `lastRunInfo$delegate`: Serializable

    /**
     * Every field holds a loader wrapped by future(). Loaders that take `this` read sibling fields
     * only when they run, so all eight fields must be set before any of them is evaluated.
     */
    constructor(appContext: Context, immutableConfig: ImmutableConfig, logger: Logger) : super(2) {
        `sharedPrefMigrator$delegate` = future(`StorageModule$lastRunInfoStore$2`(3, appContext))
        // Kinds 0 and 1 of StorageModule$deviceId$2 cast this field's value to DeviceIdStore, so
        // this loader has to produce one.
        `deviceIdStore$delegate` = future(`CertificatePinner$check$1`(this, appContext, logger, 1))
        `deviceId$delegate` = future(`StorageModule$deviceId$2`(this, 0))
        `internalDeviceId$delegate` = future(`StorageModule$deviceId$2`(this, 1))
        `userStore$delegate` = future(`CertificatePinner$check$1`(this, immutableConfig, logger, 2))
        `lastRunInfoStore$delegate` = future(`StorageModule$lastRunInfoStore$2`(0, immutableConfig))
        // Kind 0 builds a SessionStore from the config and logger.
        `sessionStore$delegate` = future(`StorageModule$sessionStore$2`(immutableConfig, 0, logger))
        `lastRunInfo$delegate` = future(`StorageModule$deviceId$2`(this, 2))
    }

    // Data-collection wiring keeps its dependencies in the same fields.
    constructor(
        appModule: ConfigModule,
        configModule: ConfigModule,
        systemServiceModule: SystemServiceModule,
        trackerModule: TrackerModule,
        backgroundTaskService: BackgroundTaskService,
        connectivity: ConnectivityCompat,
        deviceId: String?,
        internalDeviceId: String?,
        memoryTrimState: MemoryTrimState
    ) : super(2) {
        // Both casts throw ClassCastException if the configs hold other types.
        `internalDeviceId$delegate` = appModule.config as Context
        `userStore$delegate` = configModule.config as ImmutableConfig
        // Reads the config stored on the line above, so that line must run first.
        `lastRunInfoStore$delegate` = (`userStore$delegate` as ImmutableConfig).logger
        val apiLevel = Build.VERSION.SDK_INT
        val cpuAbis = Build.SUPPORTED_ABIS
        `sessionStore$delegate` = DeviceBuildInfo(
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.RELEASE,
            apiLevel,
            Build.DISPLAY,
            Build.FINGERPRINT,
            Build.TAGS,
            Build.BRAND,
            cpuAbis
        )
        // The data directory is taken once, at construction.
        `lastRunInfo$delegate` = Environment.getDataDirectory()
        `sharedPrefMigrator$delegate` = future(`EventStorageModule$eventStore$2`(this, trackerModule, systemServiceModule, memoryTrimState, 1))
        // Kind 2 builds a RootDetector from the Logger and DeviceBuildInfo stored above.
        `deviceIdStore$delegate` = future(`StorageModule$lastRunInfoStore$2`(2, this))
        `deviceId$delegate` = future(`DataCollectionModule$deviceDataCollector$2`(this, connectivity, deviceId, internalDeviceId, backgroundTaskService))
    }
}
