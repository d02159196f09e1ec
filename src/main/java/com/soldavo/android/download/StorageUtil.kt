package com.soldavo.android.download

import android.content.Context
import android.os.Build
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Download locations for the queued download flow (QueueDownloadService, the readers, settings).
 * The chosen location is the download_location row of com.soldavo.InnerStorageUtilDB, the same
 * database DownloadManagerImpl reads; listing and choosing mount points go through the
 * DownloadManagerImpl of Framework.
 */
class StorageUtil(private val context: Context) {

    private val innerDB = PostPlayInfoTableHelper(context, "com.soldavo.InnerStorageUtilDB", null, 1, 1)

    /**
     * The stored location, or the default one when none is stored or it no longer exists.
     */
    fun getCurrentDownloadLocation(): String {
        val location = innerDB.getCurrentDownloadLocation() ?: ""
        return if (location.isNotEmpty() && File(location).exists()) location else getDefaultDownloadLocation(context)
    }

    fun setDownloadLocation(mountPoint: MountPoint) {
        Framework.instance.downloadManager.setMountPoint(mountPoint)
    }

    fun getMountPoints(): List<MountPoint> = runBlocking { Framework.instance.downloadManager.getMountPoints() }

    /**
     * The directory for one title's files under the current location, created if missing.
     */
    fun generateOfflineContentLocation(mediaKey: String): String {
        val directory = File(getCurrentDownloadLocation(), mediaKey)
        directory.mkdirs()
        return directory.absolutePath
    }

    /**
     * Asks the server for the file size (HEAD) and compares it with the free space of the current
     * location. An unknown size or a failed request counts as not enough.
     */
    fun isEnoughSpaceFor(url: String): Boolean {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            val size = try {
                connection.contentLengthLong
            } finally {
                connection.disconnect()
            }
            size >= 0 && runBlocking { Framework.instance.downloadManager.isEnoughSpaceForDownloadSize(size) }
        } catch (t: Throwable) {
            false
        }
    }

    companion object {
        @JvmStatic
        fun getDefaultDownloadLocation(context: Context): String {
            return try {
                val file = File(DownloadManagerImpl.getDownloadsPathInExternalFilesDir(context.getExternalFilesDir(null) ?: context.filesDir))
                file.mkdirs()
                file.absolutePath
            } catch (t: Throwable) {
                ""
            }
        }

        /**
         * A title counts as downloaded when its stored status is COMPLETE and its directory exists.
         */
        @JvmStatic
        fun isTitleDownloaded(downloadSQLManager: DownloadSQLManager, contentId: Long): Boolean {
            return downloadSQLManager.getDownloadStatus(contentId) == DownloadStatus.COMPLETE &&
                    File(downloadSQLManager.getDownloadLocation(contentId) ?: "").exists()
        }

        /**
         * Secondary storage (an SD card) is listed through Context.getExternalFilesDirs, which
         * exists from API 19.
         */
        @JvmStatic
        fun isSDCardSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }
}
