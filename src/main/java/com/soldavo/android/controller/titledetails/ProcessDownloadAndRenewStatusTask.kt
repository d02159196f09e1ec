/*
 * Feeds one content id's download state, then its renew status, into the controller, passing null
 * as each call's third argument.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.RenewStatus

class ProcessDownloadAndRenewStatusTask(private val controller: TitleDetailsControllerImpl,
                                        private val contentId: Long,
                                        private val downloadState: DownloadState,
                                        private val renewStatus: RenewStatus?) {

    fun run() {
        controller.processDownloadStatusUpdate(contentId, downloadState, null)
        // A null renewStatus throws here, after the download update has already been applied.
        controller.processRenewStatusUpdate(contentId, renewStatus!!, null)
    }
}
