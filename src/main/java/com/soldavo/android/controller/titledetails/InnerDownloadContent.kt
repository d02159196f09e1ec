/*
 * Starts a download for one content id through the download manager cast to its concrete class;
 * any throwable, including a failed cast, becomes a failure report on the main thread.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.download.DownloadManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.innerDownloadContentCoroutine(contentId: Long) {
    try {
        (downloadManager as DownloadManagerImpl).startDownload(contentId)
    } catch (t: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            notifyDownloadFailed(contentId)
        }
    }
}
