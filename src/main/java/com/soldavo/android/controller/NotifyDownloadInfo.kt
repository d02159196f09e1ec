/*
 * Sends one title's download status to the controller's callback on a UI coroutine, passing the
 * content ID, both flags and the current values of the two IntRef holders.
 */
package com.soldavo.android.controller

import com.soldavo.android.util.launchUICoroutine
import kotlin.jvm.internal.Ref
import com.soldavo.android.bean.v4.BundledTitleListItem

internal suspend fun BrowseMoreBingePassBundleControllerImpl.notifyDownloadInfo(
    bundledTitleListItem: BundledTitleListItem,
    downloadable: Boolean,
    downloaded: Boolean,
    downloadingPercentage: Ref.IntRef,
    processingPercentage: Ref.IntRef
) {
    // The IntRef elements are read inside the launched block, not at call time, so the callback
    // sees their values as of when the block runs.
    launchUICoroutine {
        callback?.onDownloadInfo(
            bundledTitleListItem.contentId,
            downloadable,
            downloaded,
            downloadingPercentage.element,
            processingPercentage.element
        )
    }
}
