/*
 * Manages downloaded titles on device storage: it picks where downloads go, checks free space,
 * starts downloads and removes a title's files and related records. The download location is
 * stored in a small SQLite helper. When that stored path is missing, it falls back to a downloads
 * folder under the app's external files dir, or under filesDir when there is no external dir.
 * Suspend methods do their work on the IO dispatcher, while cancelAndDeleteAllDownloads and
 * setMountPoint launch fire-and-forget coroutines on it. Most failures are caught and turned into
 * an empty string, zero, false or an empty list rather than thrown.
 */
package com.soldavo.android.download

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.StatFs
import android.text.format.Formatter
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import java.io.File
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class DownloadManagerImpl(private val context: App, private val downloadsDataStore: DownloadsDataStore) : DownloadManager {

    /**
     * Holds the user-chosen download location in its "download_location" table; setMountPoint
     * writes it and the location lookups below read it through getCurrentDownloadLocation.
     */
    private val innerDB: PostPlayInfoTableHelper = PostPlayInfoTableHelper(context, "com.soldavo.InnerStorageUtilDB", null, 1, 1)

    override suspend fun createDownloadLocation(location: String): String {
        // If the lookup throws, mountPoint is the empty string and the result becomes a
        // root-relative path, e.g. location "42" gives "/42".
        val mountPoint = withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
            try {
                var currentDownloadLocation = innerDB.getCurrentDownloadLocation()

                // A stored path that no longer exists on disk is replaced by the default location,
                // which getDefaultDownloadLocation also creates.
                if (!File(currentDownloadLocation).exists()) {
                    currentDownloadLocation = getDefaultDownloadLocation()
                }

                currentDownloadLocation
            } catch (t: Throwable) {
                ""
            }
        }

        return "$mountPoint/$location"
    }

    override fun deleteDownload(contentId: Long) {
        try {
            // If this metadata lookup throws, the outer catch skips every step below, including
            // the terminate broadcast and the removal of the metadata row.
            val downloadMetaData = downloadsDataStore.getDownloadMetaData(contentId)

            // stop the download if it is in progress
            context.sendBroadcast(Intent("ACTION_TERMINATE_DOWNLOAD").putExtra("EXTRA_CONTENT_ID", contentId))

            val framework = Framework.instance

            // delete the content file
            try {
                // Removes the title's whole base directory recursively; a failure here does not
                // stop the license and database cleanup that follows.
                FileUtils.deleteDirectory(File(downloadMetaData.downloadBaseLocation))
            } catch (t: Throwable) {
            }

            try {
                // The !! throws when no playable content is stored for the id; the surrounding
                // catch then skips only the license removal.
                val playableContent = framework.playableContentDataStore[contentId]!!

                val offlineLicenseDataStore = framework.offlineLicenseDataStore
                // Music titles hold one license key per track, so each track's key is deleted;
                // other kinds have a single key on the content itself.
                if (playableContent.kindName === KindName.MUSIC) {
                    for (track in playableContent.tracks) {
                        offlineLicenseDataStore.deleteOfflineLicenseKey(track.mediaKey)
                    }
                } else {
                    offlineLicenseDataStore.deleteOfflineLicenseKey(playableContent.mediaKey)
                }
            } catch (t: Throwable) {
            }

            // ebook cleanup
            try {
                FrameworkServiceFactory.getInstance().ebookDataManager.deleteDataForContent(contentId)
            } catch (t: Throwable) {
            }

            // comic cleanup
            try {
                // Only rows with modified_offline equal to "0" are deleted, so locally modified
                // last-location rows for the title stay.
                framework.comicDataStore.writableDatabase.delete(
                        "last_location",
                        "content_id = ? AND modified_offline = ?",
                        arrayOf(contentId.toString(), "0")
                )
            } catch (t: Throwable) {
            }

            try {
                framework.localPlaybackPositionTableHelper.writableDatabase.delete("PlaybackPosition", "contentId = ?", arrayOf(contentId.toString()))
            } catch (t: Throwable) {
            }

            // delete audiobook bookmarks
            try {
                framework.audiobookBookmarkDataStore.deleteAllSynchronizedBookmarks(contentId)
            } catch (t: Throwable) {
            }

            // The metadata row is removed last, after all other cleanup; if downloadsDataStore is
            // not a DownloadSqlOpenHelper the cast throws and the row is left in place.
            val database = (downloadsDataStore as DownloadSqlOpenHelper).writableDatabase

            database.delete("TABLE_DOWNLOAD_META_DATA", "COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString()))
        } catch (t: Throwable) {
        }
    }

    override suspend fun getAvailableSpace(): Long {
        return try {
            // Repeats the same stored-or-default lookup as createDownloadLocation, so both methods
            // resolve the same volume.
            val defaultDownloadLocation = withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
                try {
                    var currentDownloadLocation = innerDB.getCurrentDownloadLocation()

                    if (!File(currentDownloadLocation).exists()) {
                        currentDownloadLocation = getDefaultDownloadLocation()
                    }

                    currentDownloadLocation
                } catch (t: Throwable) {
                    ""
                }
            }

            // StatFs reports free bytes for the whole filesystem holding the path; any failure,
            // including an unusable empty path, makes the method return 0.
            StatFs(defaultDownloadLocation).availableBytes
        } catch (t: Throwable) {
            0L
        }
    }

    override suspend fun isEnoughSpaceForDownloadSize(totalSize: Long): Boolean {
        return try {
            // The comparison is strict: 500 bytes free for a 500-byte download returns false.
            getAvailableSpace() > totalSize
        } catch (t: Throwable) {
            false
        }
    }

    override suspend fun isEnoughSpaceForDownloadWithFiles(list: List<DownloadFile>): Boolean {
        return try {
            // The estimate comes from getTotalRequiredNonMusicSpace, so a list containing any zip
            // file needs twice its summed size.
            isEnoughSpaceForDownloadSize(getTotalRequiredNonMusicSpace(list))
        } catch (t: Throwable) {
            false
        }
    }

    private fun getDefaultDownloadLocation(): String {
        return try {
            // Without external storage the app's internal files dir is used.
            val file = File(getDownloadsPathInExternalFilesDir(context.getExternalFilesDir(null) ?: context.filesDir))
            // The result of mkdirs is ignored, so the path is returned even if the directory could
            // not be created.
            file.mkdirs()
            file.absolutePath
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * Estimates the space for a music title as the size of the longest track's file times the
     * track count. Durations 120, 300 and 200 pick index 1; if that file is 8 MB, the estimate is
     * 24 MB. Ties keep the earlier index because the comparison is strict. The method assumes
     * downloadFiles lines up with tracks by index; an out-of-range index makes it return 0.
     */
    fun getTotalRequiredMusicSpace(content: PlayableContent, data: DownloadMetaData): Long {
        return try {
            var longestTrackIndex = 0
            for (i in 0 until content.tracks.size) {
                if (content.tracks.get(i).duration > content.tracks.get(longestTrackIndex).duration) {
                    longestTrackIndex = i
                }
            }
            val longestTrackSize = DownloadUtil.fetchSizeFor(data.downloadFiles.get(longestTrackIndex).downloadUrl)
            longestTrackSize * content.tracks.size
        } catch (t: Throwable) {
            0L
        }
    }

    /**
     * A single .zip path doubles the whole sum, not only the zip file's size: sizes 100 and 50
     * with one zip give 300. An empty list gives 0.
     */
    fun getTotalRequiredNonMusicSpace(list: List<DownloadFile>): Long {
        return try {
            var multiplier = 1
            var totalSize = 0L
            for (downloadFile in list) {
                if (downloadFile.filePath.endsWith(".zip")) {
                    multiplier = 2
                    break
                }
            }
            for (downloadFile in list) {
                totalSize += downloadFile.downloadTotalSize
            }
            totalSize * multiplier
        } catch (t: Throwable) {
            0L
        }
    }

    override suspend fun isTitleDownloaded(contentId: Long): Boolean {
        return withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
            // Unlike the other methods, nothing here is caught, so an exception from
            // getDownloadMetaData reaches the caller.
            isDownloadComplete(downloadsDataStore.getDownloadMetaData(contentId))
        }
    }

    override suspend fun getMountPoints(): ArrayList<MountPoint> {
        return withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
            // Builds one entry per storage volume the app can write to. A failing volume is
            // skipped, and a failure before the loop returns an empty list.
            val mountPoints = arrayListOf<MountPoint>()
            try {
                val currentDownloadLocation = innerDB.getCurrentDownloadLocation()

                val defaultDownloadLocation = getDefaultDownloadLocation()

                for (externalFilesDir in context.getExternalFilesDirs(null)) {
                    try {
                        // getExternalFilesDirs can return null entries for unavailable volumes;
                        // the !! then throws and only that volume is skipped.
                        val location = File(getDownloadsPathInExternalFilesDir(externalFilesDir!!)).let {
                            it.mkdirs()
                            it.absolutePath
                        }

                        // A volume is labelled internal when its downloads path is part of the
                        // default location, which is built from the primary external files dir;
                        // every other volume gets the SD card label.
                        val name = if (defaultDownloadLocation.contains(location))
                            context.getString(R.string.internal_storage_label)
                        else
                            context.getString(R.string.sd_card_label)

                        // Exact string match, so the stored location must equal this absolute path
                        // to be marked current.
                        val isCurrentDownloadLocation = location == currentDownloadLocation
                        val availableSpace = StatFs(location).availableBytes
                        val formattedSize = Formatter.formatFileSize(context, availableSpace)
                        val description = context.getString(R.string.storage_description, formattedSize)

                        mountPoints.add(MountPoint(name, description, location, isCurrentDownloadLocation))
                    } catch (t: Throwable) {
                    }
                }

                if (mountPoints.size > 1) {
                    // move default download location to the top
                    for (i in mountPoints.indices) {
                        if (mountPoints.get(i).location == defaultDownloadLocation) {
                            // removeAt followed by add(0) keeps the other entries in their order;
                            // the break is needed because the move shifts the indices being looped
                            // over.
                            mountPoints.add(0, mountPoints.removeAt(i))
                            break
                        }
                    }
                }
            } catch (t: Throwable) {
            }
            mountPoints
        }
    }

    override suspend fun startDownload(contentId: Long) {
        withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
            try {
                val downloadMetaData = downloadsDataStore.getDownloadMetaData(contentId)

                // Complete downloads and those already STARTED or PROCESSING are left alone, so
                // repeated calls do not restart the service.
                if (!isDownloadComplete(downloadMetaData)) {
                    val state = downloadMetaData.state
                    if (state != DownloadState.STARTED && state != DownloadState.PROCESSING) {
                        downloadsDataStore.updateDownloadMetaData(DownloadMetaData(contentId, state = DownloadState.STARTED))

                        // The state is saved as STARTED before the foreground DownloadService is
                        // started.
                        ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java))
                    }
                }
            } catch (t: Throwable) {
            }
        }
    }

    override fun cancelAndDeleteAllDownloads() {
        // Returns at once; the cancel and delete work runs in the background, so callers cannot
        // tell when it has finished.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val openHelper = (downloadsDataStore as DownloadSqlOpenHelper)
                val downloads = ArrayList<DownloadMetaData>()
                var cursor: Cursor? = null

                try {
                    val database = openHelper.readableDatabase
                    cursor = database.query("TABLE_DOWNLOAD_META_DATA", null, null, null, null, null, null)

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                val cursorData = with(DownloadSqlOpenHelper) { cursor.toMetaData() }
                                // Each metadata row gets its file list attached before it is
                                // collected, so the states saved below carry their files.
                                DownloadSqlOpenHelper.populateDownloadFiles(database, cursorData)
                                downloads.add(cursorData)
                            } while (cursor.moveToNext())
                        }
                    }
                } catch (t: Throwable) {
                }

                try {
                    // The cursor is closed only after the loop and outside its try, so it is
                    // released even when reading a row fails.
                    cursor?.close()
                } catch (t: Throwable) {
                }

                for (download in downloads) {
                    // mark every download as cancelled
                    download.state = DownloadState.CANCELLED
                    // Every download is saved as CANCELLED before any files are deleted.
                    downloadsDataStore.updateDownloadMetaData(download)
                }

                for (download in downloads) {
                    // deleteDownload also sends a terminate broadcast for each id and removes its
                    // licenses and per-title records.
                    deleteDownload(download.contentId)
                }

                // final check of mounts to ensure no leftover files
                for (mount in getMountPoints()) {
                    try {
                        // getMountPoints calls mkdirs on each volume's downloads folder, and this
                        // loop then deletes it. The whole downloads folder on every volume is
                        // removed, including files that were never tracked in the metadata table.
                        FileUtils.deleteDirectory(File(mount.location))
                    } catch (t: Throwable) {
                    }
                }

            } catch (t: Throwable) {
            }
        }
    }

    override fun setMountPoint(mountPoint: MountPoint) {
        // Fire-and-forget, so a read of the location straight after this call may still see the
        // old value.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val database = innerDB.writableDatabase
                val values = ContentValues()
                values.put("location", mountPoint.location)
                try {
                    // Clearing the table before the insert keeps only one stored location; a
                    // failed delete is ignored and the insert still runs.
                    database.delete("download_location", null, null)
                } catch (t: Throwable) {
                }
                database.insert("download_location", null, values)
            } catch (t: Throwable) {
            }
        }
    }

    private fun isDownloadComplete(data: DownloadMetaData): Boolean {
        // All three conditions must hold: a COMPLETED download with progress 90 of 100, or with
        // its base folder gone, is not complete.
        return File(data.downloadBaseLocation).exists() &&
                data.state == DownloadState.COMPLETED && data.downloadProgress == data.downloadTotalSize
    }

    companion object {
        fun getDownloadsPathInExternalFilesDir(externalFilesDir: File): String {
            try {
                // Only builds the path "<dir>/downloads" and does not create it; callers run
                // mkdirs themselves.
                return "${externalFilesDir.absolutePath}/downloads"
            } catch (t: Throwable) {
            }
            return ""
        }
    }
}
