/*
 * Turns the app's mutable crash-reporting settings into one frozen ImmutableConfig. The first
 * constructor only keeps a context. The second takes a module built that way, casts its config
 * back to Context, and reads package and application info through it. It then checks the API key
 * and fills several unset settings in a fixed order, because later steps read what earlier ones
 * wrote. So config holds either a context or the finished ImmutableConfig, depending on which
 * constructor ran.
 */
package com.soldavo.android.crashreporting.bugsnag.dag

import android.content.Context
import android.util.Log
import androidx.appcompat.view.menu.BaseMenuWrapper
import androidx.compose.foundation.`BackgroundNode$getOutline$1`
import coil.request.Parameters
import coil.util._Bitmaps
import com.airbnb.lottie.LottieFeatureFlags
import com.bugsnag.android.ConfigInternal
import com.bugsnag.android.DeliveryParams
import com.bugsnag.android.EndpointConfiguration
import com.bugsnag.android.ErrorTypes
import com.bugsnag.android.NoopLogger
import com.bugsnag.android.`StorageModule$special$$inlined$provider$2`
import com.bugsnag.android.internal.BackgroundTaskService
import com.bugsnag.android.internal.ImmutableConfig
import com.bugsnag.android.internal.TaskType
import com.soldavo.android.app.App
import com.bugsnag.android.internal.dag.Provider
import com.bugsnag.android.internal.dag.ValueProvider

class ConfigModule : BaseMenuWrapper {
    /**
     * Typed Any because it carries either the context or the ImmutableConfig, so each reader must
     * cast it to the one it expects.
     */
    @JvmField
    val config: Any

    constructor(app: App, backgroundTaskService: BackgroundTaskService) : super(backgroundTaskService) {
        // Falls back to the App itself when it has no application context.
        this.config = app.applicationContext ?: app
    }

    constructor(
        configModule: ConfigModule,
        builder: Parameters.Builder,
        partialConfig: LottieFeatureFlags,
        backgroundTaskService: BackgroundTaskService
    ) : super(backgroundTaskService) {
        // The defaults filled in below are written back into this ConfigInternal as well as copied
        // into the result.
        val internalConfig = builder.entries as ConfigInternal
        val apiKey = internalConfig.apiKey
        
        // An empty key is the only fatal case; a key of the wrong shape just logs a warning. For
        // example, a 32-character key with uppercase letters fails the check, since only digits
        // and a to f count.
        if (apiKey.isEmpty()) {
            throw IllegalArgumentException("No Bugsnag API Key set")
        } else {
            val valid = apiKey.length == 32 && apiKey.all { it.isDigit() || it in 'a'..'f' }
            if (!valid) {
                Log.w("Bugsnag", "Invalid configuration. apiKey should be a 32-character hexademical string, got $apiKey")
            }
        }

        val context = configModule.config as Context
        val packageName = context.packageName
        val packageManager = context.packageManager
        // A failed lookup of any kind becomes null instead of failing construction, and later
        // steps treat a null info as missing.
        val packageInfo = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (th: Throwable) {
            null
        }

        val applicationInfo = try {
            packageManager.getApplicationInfo(packageName, 128)
        } catch (th2: Throwable) {
            null
        }

        if (internalConfig.releaseStage == null) {
            // The stage is derived from bit 2 of the application flags; with no application info
            // it is production.
            internalConfig.releaseStage = if (applicationInfo != null && (applicationInfo.flags and 2) != 0) {
                "development"
            } else {
                "production"
            }
        }

        val logger = internalConfig.logger
        val defaultLogger = NoopLogger.`INSTANCE$1`
        // This runs after the release stage is settled because it picks the logger from it; any
        // other custom logger is kept as is.
        if (logger == null || logger == defaultLogger) {
            if ("production" != internalConfig.releaseStage) {
                internalConfig.logger = defaultLogger
            } else {
                internalConfig.logger = NoopLogger.INSTANCE
            }
        }

        val versionCode = internalConfig.versionCode
        // Zero counts as unset, and the value stays null when the package info lookup failed.
        if (versionCode == null || versionCode == 0) {
            internalConfig.versionCode = packageInfo?.versionCode
        }

        if (internalConfig.projectPackages.isEmpty()) {
            val packages = _Bitmaps.setOf(packageName)
            // a set holding a null package name is not applied
            if (packages.all { it != null }) {
                internalConfig.projectPackages = packages
            }
        }

        val metaData = applicationInfo?.metaData
        val cfgBuilder: Provider? = if (metaData != null && metaData.containsKey("com.bugsnag.android.BUILD_UUID")) {
            var str = metaData.getString("com.bugsnag.android.BUILD_UUID")
            // When no string is stored under the key, the int stored there is used as text; an
            // empty result becomes null.
            str = str ?: metaData.getInt("com.bugsnag.android.BUILD_UUID").toString()
            val finalStr = if (str.isNotEmpty()) str else null
            ValueProvider(finalStr)
        } else if (applicationInfo != null) {
            // Without the metadata key, the provider is this task, which is queued on the IO task
            // service and also handed on to the config.
            val applicationInfoTask = `StorageModule$special$$inlined$provider$2`(3, applicationInfo)
            backgroundTaskService.execute(TaskType.IO, applicationInfoTask)
            applicationInfoTask
        } else {
            null
        }

        if (internalConfig.delivery == null) {
            // The non-null assertion holds because the logger step above always leaves a logger
            // set.
            internalConfig.delivery = DeliveryParams(partialConfig, internalConfig.logger!!)
        }

        // Wrapped in lazy, so the block runs only when the value is first read.
        val baseMarkFlags = lazy(`BackgroundNode$getOutline$1`(21, builder, context))
        
        // Map error types
        val errorTypes = if (internalConfig.autoDetectErrors) {
            val et = internalConfig.enabledErrorTypes
            ErrorTypes(et.anrs, et.ndkCrashes, et.unhandledExceptions, et.unhandledRejections)
        } else {
            // With automatic detection off, all four types are disabled, whatever
            // enabledErrorTypes holds.
            ErrorTypes(false, false, false, false)
        }

        val discardClasses = internalConfig.discardClasses.toSet()
        val projectPackages = internalConfig.projectPackages.toSet()
        // The key prefix alone chooses which pair of notify and session endpoints is used.
        val defaultEndpoints = if (internalConfig.apiKey.startsWith("00000")) {
            EndpointConfiguration("https://notify.insighthub.smartbear.com", "https://sessions.insighthub.smartbear.com")
        } else {
            EndpointConfiguration("https://notify.bugsnag.com", "https://sessions.bugsnag.com")
        }

        val persistUser = internalConfig.persistUser
        val telemetry = internalConfig.telemetry.toSet()
        val redactedKeys = internalConfig.metadataState.metadata.jsonStreamer.redactedKeys.toSet()

        this.config = ImmutableConfig(
            internalConfig.apiKey, internalConfig.autoDetectErrors, errorTypes, internalConfig.autoTrackSessions,
            internalConfig.sendThreads, discardClasses, projectPackages, telemetry,
            internalConfig.releaseStage, cfgBuilder, internalConfig.appVersion, internalConfig.versionCode,
            internalConfig.appType, internalConfig.delivery, defaultEndpoints, persistUser, 
            internalConfig.launchDurationMillis, internalConfig.logger!!, internalConfig.maxBreadcrumbs, 
            internalConfig.maxPersistedEvents, internalConfig.maxPersistedSessions, internalConfig.maxReportedThreads, 
            internalConfig.maxStringValueLength, internalConfig.threadCollectionTimeLimitMillis, baseMarkFlags, 
            internalConfig.sendLaunchCrashesSynchronously, internalConfig.generateAnonymousId, packageInfo, 
            applicationInfo, redactedKeys
        )
    }
}
