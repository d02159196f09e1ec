/*
 * Passes the corrupted ids to the controller's handler, swallowing any throwable so the
 * main-thread caller is not disrupted.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal fun TitleDetailsControllerImpl.notifyCorruptedContentIds(corruptedContentIds: List<Long>) {
    try {
        onDownloadCorruptedForContentIds(corruptedContentIds)
    } catch (t: Throwable) {
        // no-op
    }
}
