/*
 * Reports a finished download to the callback, passing true for both flags.
 */
package com.soldavo.android.controller

internal fun BrowseMoreBingePassBundleControllerImpl.notifyDownloadComplete(titleId: Long) {
    callback?.onDownloadComplete(titleId, true, true)
}
