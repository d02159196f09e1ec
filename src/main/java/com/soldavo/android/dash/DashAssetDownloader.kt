package com.soldavo.android.dash

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.soldavo.android.app.App
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.download.DownloadRequestBuilder
import com.soldavo.android.download.StorageUtil
import com.soldavo.android.sqlite.DownloadSQLManager

/**
 * Starts the queued download of a streamed title (QueueDownloadService): its DASH files go to the
 * system DownloadManager and their ids to downloadSQLManager, where DownloadPostProcessor follows
 * them. Music queues only its first track, as "Title - Track 1"; DownloadPostProcessor queues each
 * next track when one finishes.
 */
class DashAssetDownloader {

    fun downloadTitle(downloadSQLManager: DownloadSQLManager, content: Content) {
        val context: Context = App.getInstance()
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadLocation = StorageUtil(context).generateOfflineContentLocation(content.mediaKey)
        downloadSQLManager.setDownloadLocation(content.id, downloadLocation)
        val music = KindName.MUSIC == content.kindName
        val mediaKey = if (music) content.segments[0].mediaKey else content.mediaKey
        val title = if (music) content.title + " - Track 1" else content.title
        for (representation in DashManifestProcessor().downloadAndExtractRepresentations(
            mediaKey, if (music) "$downloadLocation/$mediaKey" else downloadLocation)) {
            val request = DownloadRequestBuilder().buildRequest(title, Uri.parse(representation.downloadUrl), Uri.fromFile(representation.localFile))
            downloadSQLManager.addDownloadId(content.id, downloadManager.enqueue(request))
        }
    }
}
