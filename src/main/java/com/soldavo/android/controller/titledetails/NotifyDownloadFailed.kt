/*
 * Reports a failed download to any set callback, using getNonEmptyError(null) as the error.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal fun TitleDetailsControllerImpl.notifyDownloadFailed(contentId: Long) {
    callback?.onDownloadFailed(contentId, getNonEmptyError(null))
}
