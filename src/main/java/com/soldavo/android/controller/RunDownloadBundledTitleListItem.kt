/*
 * Starts a download for a bundled title after guard checks, each of which reports to the callback
 * on a UI coroutine and returns early: it refuses while the title is renewing, stops under
 * background restriction, and prompts when wifi-only is on, the device is on cellular and the
 * caller has not chosen to continue. Otherwise progress 0 is posted and
 * DownloadManagerImpl.startDownload is called.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R
import com.soldavo.android.download.DownloadManagerImpl
import com.soldavo.android.download.RenewStatus
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.bean.v4.BundledTitleListItem

internal suspend fun BrowseMoreBingePassBundleControllerImpl.runDownloadBundledTitleListItem(
    disableWifiOnlyDownloads: Boolean,
    item: BundledTitleListItem,
    continueWithWifiOnlyDownloads: Boolean
) {
    // Clearing the preference here, before the checks, makes the wifi-only test below read false,
    // so that prompt is skipped.
    if (disableWifiOnlyDownloads) {
        framework.userPreferencesDataStore
            .internalSetBooleanValueForColumn("wifi_downloads", false)
    }

    // if in renewing process
    if (downloadSqlManager.getRenewStatus(item.contentId) == RenewStatus.RENEWING) {
        launchUICoroutine { callback?.onDownloadFailed(item.contentId, Framework.getString(R.string.download_unavailable_while_renewing)) }
        return
    }

    if (isBackgroundRestrictionEnabled()) {
        // background restriction enabled
        launchUICoroutine { callback?.onBackgroundRestriction() }
        return
    }

    // attempting to download on cellular, and wifi only downloads is enabled and we haven't disabled it yet
    with(framework) {
        if (userPreferencesDataStore.internalGetBooleanValueForColumn("wifi_downloads") &&
            networkManager.isConnectedToCellular()
            && !continueWithWifiOnlyDownloads) {

            launchUICoroutine { callback?.onPromptToDisableWifiOnlyDownloadsBeforeDownload() }
            return
        }
    }

    launchUICoroutine {
        callback?.onDownloadProgressUpdate(item.contentId, 0)
    }

    (downloadManager as DownloadManagerImpl).startDownload(item.contentId)
}
