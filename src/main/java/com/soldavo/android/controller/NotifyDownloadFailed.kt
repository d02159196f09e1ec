/*
 * Forwards a download failure to the callback, replacing a null, empty or blank message with the
 * generic error string.
 */
package com.soldavo.android.controller

import com.soldavo.android.R

internal fun BrowseMoreBingePassBundleControllerImpl.notifyDownloadFailed(
    titleId: Long,
    message: String?
) {
    callback?.onDownloadFailed(
        titleId,
        if (message.isNullOrBlank()) contextDelegate.getString(R.string.generic_error) else message
    )
}
