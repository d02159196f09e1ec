/*
 * Checks whether a content may be renewed and, if so, starts the renewal. A running download or
 * background restriction ends it early with a failure or restriction callback; otherwise the
 * content is marked RENEWING and the renew service is launched. Each of these outcomes is posted
 * on the main dispatcher, and a throw in the checks or the status update ends in the generic renew
 * error.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.download.RenewStatus
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.renewContentCoroutine(contentId: Long) {
    try {
        // For licensed television titles, a download of any of the title's contents blocks
        // renewal; other titles check only this contentId's download state.
        if (
            if (title.kindName == KindName.TELEVISION && title.licenseType != LicenseType.NONE) {
                title.contents.any {
                    isContentDownloading(it)
                }
            } else {
                downloadsDataStore.getDownloadMetaData(contentId).state.isDownloading()
            }
        ) {
            // renewal is unavailable while a download is in progress
            CoroutineScope(Dispatchers.Main).launch { renewUnavailable(contentId) }
            return
        }

        // Checked after downloads, so a running download takes precedence; neither early return
        // touches the renew status.
        if (isBackgroundRestrictionEnabled()) {
            CoroutineScope(Dispatchers.Main).launch { notifyBackgroundRestriction() }
            return
        }
        // The status is written before the launched coroutine starts the service, so it already
        // reads RENEWING by then.
        downloadSqlManager.updateRenewStatus(contentId, RenewStatus.RENEWING)
        CoroutineScope(Dispatchers.Main).launch { startRenewService(contentId) }
    } catch (e: Throwable) {
        CoroutineScope(Dispatchers.Main).launch { renewGenericError(contentId) }
    }
}
