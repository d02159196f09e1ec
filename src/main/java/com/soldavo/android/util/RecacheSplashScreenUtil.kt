package com.soldavo.android.util

import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.soldavo.android.app.App
import com.soldavo.android.bean.SplashConfig
import java.io.File
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

/**
 * Starts the check on the IO dispatcher with no delay, so callers on the main thread return at
 * once.
 */
fun recacheSplashScreenImage() {
    CoroutineScope(Dispatchers.IO).launch { recacheSplashScreenImage(0L, Framework.instance.webService) }
}

// Check for splash screen update
suspend fun recacheSplashScreenImage(recacheDelay: Long, webService: WebService) {
    // Just in case anything bubbles up here, wrap in a try
    try {
        // Do we have a delay we need to wait before we send request
        if (recacheDelay > 0L) {
            // This suspends rather than blocks; zero or a negative delay sends the request at
            // once.
            delay(recacheDelay)
        }

        val framework = Framework.instance
        // Quick check, make sure we have what we need
        if (TextUtils.isEmpty(framework.user.authToken)) {
            // Without an auth token no request is sent and nothing stored changes.
            return
        }
        // Check for network connectivity
        val isNetworkAvailable = framework.isNetworkAvailable()
        if (!isNetworkAvailable) {
            return
        }

        val appLinkPrefsDao = AppLinkPrefsDao(5)
        val splashConfigResponse =
            (webService as WebServiceImpl).getPatronLibrarySplashConfig()
        // Any response without data returns here and leaves the stored config as it was.
        if (splashConfigResponse !is OkWithDataResponse<*>) {
            return
        }
        // Read the stored config before the new one is saved, so the previous image path is still
        // known for the cleanup below.
        val storeSplashConfig = appLinkPrefsDao.fetchSplashConfig()
        val availableLocalImageUrl = storeSplashConfig.localImageUrl
        val splashConfig = splashConfigResponse.data as SplashConfig

        // First of all check the permission
        val permission = ContextCompat.checkSelfPermission(
            App.getInstance(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Without write permission the new config is still stored, but no image is downloaded and
        // no old image is removed.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            var gotNewImage = false
            val onlineImageUrl = splashConfig.onlineImageUrl
            val localImageUrl = File(splashConfig.localImageUrl.toString())
            if (onlineImageUrl != null) {
                // Grab image from url and cache it locally
                val imageFetched = downloadFile(localImageUrl, splashConfig.onlineImageUrl)
                if (imageFetched) {
                    // Store updated splash config
                    appLinkPrefsDao.storeSplashConfig(
                        SplashConfig(
                            true,
                            splashConfig.displayText,
                            splashConfig.textColor,
                            splashConfig.onlineImageUrl,
                            splashConfig.localImageUrl,
                            splashConfig.backgroundColor,
                            splashConfig.milliseconds,
                            splashConfig.enabled
                        )
                    )
                    gotNewImage = true
                } else {
                    // Store splash config
                    appLinkPrefsDao.storeSplashConfig(splashConfig)
                }
            } else {
                // Store splash config
                appLinkPrefsDao.storeSplashConfig(splashConfig)
            }

            // Cleanup old file images if we got a fresh one
            if (gotNewImage
                && storeSplashConfig.isImageCached
                && availableLocalImageUrl != splashConfig.localImageUrl
            ) {
                // Reached only after a successful download to a different path, so the file just
                // written is never the one deleted; a missing old file is ignored.
                FileUtils.deleteQuietly(File(availableLocalImageUrl.toString()))
            }
        } else {
            // Store splash config
            appLinkPrefsDao.storeSplashConfig(splashConfig)
        }
    } catch (e: Throwable) {
    }
}
