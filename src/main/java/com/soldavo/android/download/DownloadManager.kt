package com.soldavo.android.download

/**
 * Downloads for offline use: where they go, how much room there is, starting, deleting and
 * checking them. The suspending members do their work off the main thread.
 */
interface DownloadManager {
    suspend fun createDownloadLocation(location: String): String
    fun deleteDownload(contentId: Long)
    suspend fun getAvailableSpace(): Long
    suspend fun isEnoughSpaceForDownloadSize(totalSize: Long): Boolean
    suspend fun isEnoughSpaceForDownloadWithFiles(list: List<DownloadFile>): Boolean
    suspend fun isTitleDownloaded(contentId: Long): Boolean
    suspend fun getMountPoints(): ArrayList<MountPoint>
    suspend fun startDownload(contentId: Long)
    fun cancelAndDeleteAllDownloads()
    fun setMountPoint(mountPoint: MountPoint)
}
