/*
 * Refreshes the cached splash screen configuration and its image for the active library. If the
 * user has an auth token and the network is available, it asks the server for the splash config.
 * On HTTP 200 with data, it downloads the image to localImageUrl when storage permission allows
 * and stores the config marked as cached. If the stored path changed, it deletes the old cached
 * file. If the download fails, or the permission or URL is missing, it stores the config as
 * received. Every error is swallowed, and the worker always reports success.
 */
package com.soldavo.android.workmanager

import java.net.HttpURLConnection
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.dao.SplashConfigDao
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.util.downloadFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.apache.commons.io.FileUtils

class RecacheSplashScreenWorker(context: Context, workerParams: WorkerParameters) :
  CoroutineWorker(context, workerParams) {

  /**
   * The service and DAO are created when the worker is built, not each time doWork runs.
   */
  private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
  private val dao: SplashConfigDao = SplashConfigDao()

  override suspend fun doWork(): Result {
    val job = CoroutineScope(Dispatchers.IO).async {
      try {
        // Without a token or network, the else branch throws, and the catch below ends the job
        // quietly.
        if (!TextUtils.isEmpty(frameworkService.user.authToken) &&
            frameworkService.isNetworkAvailable
        ) {
          val splashConfigResponse =
            frameworkService.restWsManager.getSplashConfig(frameworkService.activeLibraryId)
          if (splashConfigResponse != null) {
            if (splashConfigResponse.statusCode == HttpURLConnection.HTTP_OK && splashConfigResponse.data != null) {
              // The old config is read before the new one is stored, so its cached image path is
              // still known for cleanup.
              val oldSplashConfig: SplashConfig? = dao.fetchSplashConfig()
              val newSplashConfig = splashConfigResponse.data
              // Below API 23 no runtime permission check is made. The download also needs a
              // non-null onlineImageUrl.
              if ((Build.VERSION.SDK_INT < 23 ||
                  ContextCompat.checkSelfPermission(frameworkService.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                  newSplashConfig.onlineImageUrl != null
              ) {

                // Download the image to the cached location
                if (downloadFile(
                      File(newSplashConfig.localImageUrl),
                      newSplashConfig.onlineImageUrl
                    )
                ) {

                  // Mark the new splash screen image as cached
                  dao.storeSplashConfig(newSplashConfig.copy(isImageCached = true))

                  // Cleanup old splash image if applicable
                  if (oldSplashConfig!!.isImageCached) {
                    // When both configs use the same local path, the new download has replaced the
                    // old file in place, so nothing is deleted.
                    if (oldSplashConfig.localImageUrl != newSplashConfig.localImageUrl) {
                      FileUtils.deleteQuietly(File(oldSplashConfig.localImageUrl))
                    }
                  }
                } else {

                  // Download failed, store the config as received
                  dao.storeSplashConfig(newSplashConfig)
                }
              } else {
                // Without permission or an online URL, the config is stored as received, without
                // marking the image as cached.
                dao.storeSplashConfig(newSplashConfig)
              }
            }
          }
        } else {
          // Used only as an early exit into the catch below.
          throw Exception()
        }
      } catch (ex: Throwable) {
      }
    }
    // The awaited job has already caught its own errors; this catch keeps doWork from ever
    // failing.
    try {
      job.await()
    } catch (ignore: Throwable) {
    }
    return Result.success()
  }
}
