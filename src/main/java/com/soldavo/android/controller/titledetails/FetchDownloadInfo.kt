/*
 * Works out whether a bundled title item can be downloaded and whether it already has been. If it
 * is still being downloaded or processed, it also finds how far along it is. It then reports these
 * five values to the controller's callback on the main dispatcher. Any exception, whether from the
 * lookups or from the callback itself, is swallowed, so the callback is simply not called or ends
 * early.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.download.DownloadState
import com.soldavo.android.util.convertDownloadProgressToPercent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.fetchDownloadInfoCoroutine(contentId: Long) {
    try {
        val downloadable = isBundledTitleListItemDownloadable(contentId)

        val downloaded =
            if (downloadable) downloadManager.isTitleDownloaded(contentId) else false

        // -1 means "not applicable" and stays when the item is not downloadable or is already
        // downloaded. It also stays when the state is neither STARTED nor PROCESSING, so a
        // finished download reports -1 and -1.
        var downloadingPercentage = -1
        var processingPercentage = -1

        if (downloadable && !downloaded) {
            val downloadMetaData = downloadsDataStore.getDownloadMetaData(contentId)

            if (downloadMetaData.state == DownloadState.STARTED) {
                downloadingPercentage = convertDownloadProgressToPercent(downloadMetaData)
            }

            if(downloadMetaData.state == DownloadState.PROCESSING) {
                processingPercentage = downloadMetaData.processingPercentProgress
            }
        }

        // The lookups run on the caller's dispatcher, and only the callback is switched to the
        // main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                callback?.onDownloadInfo(
                    contentId,
                    downloadable,
                    downloaded,
                    downloadingPercentage,
                    processingPercentage
                )
            } catch (throwable: Throwable) {
            }
        }
    } catch (throwable: Throwable) {
    }
}
