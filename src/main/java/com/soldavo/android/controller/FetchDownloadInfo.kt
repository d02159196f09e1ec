/*
 * Works out one title's download status for the bingepass bundle screen and hands it to the
 * callback on the UI coroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.KindName
import com.soldavo.android.download.DownloadState
import com.soldavo.android.util.convertDownloadProgressToPercent
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.bean.v4.BundledTitleListItem

suspend fun BrowseMoreBingePassBundleControllerImpl.loadDownloadInfo(title: BundledTitleListItem) {
    // Only ebook and comic titles in a borrowed bundle count as downloadable, and any other title
    // gets false for both flags.
    val isDownloadable = isBorrowed && (title.kindName == KindName.EBOOK || title.kindName == KindName.COMIC)
    val isDownloaded = isDownloadable && downloadManager.isTitleDownloaded(title.contentId)
    // -1 means there is no progress to show
    var downloadPercentProgress = -1
    var processingPercentProgress = -1
    // Progress is read only for titles still downloading, so a finished or non-downloadable title
    // keeps both values at -1.
    if (isDownloadable && !isDownloaded) {
        val downloadMetaData = downloadsDataStore.getDownloadMetaData(title.contentId)
        if (downloadMetaData.state == DownloadState.STARTED) {
            downloadPercentProgress = convertDownloadProgressToPercent(downloadMetaData)
        }
        // The stored state holds one value, so at most one of the two progress numbers is set.
        if (downloadMetaData.state == DownloadState.PROCESSING) {
            processingPercentProgress = downloadMetaData.processingPercentProgress
        }
    }
    launchUICoroutine {
        callback?.onDownloadInfo(
            title.contentId,
            isDownloadable,
            isDownloaded,
            downloadPercentProgress,
            processingPercentProgress
        )
    }
}
