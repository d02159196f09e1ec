/*
 * Shows renew progress of 0 for the content, then launches the renew foreground service carrying
 * the title and content ids.
 */
package com.soldavo.android.controller.titledetails

import android.content.Intent
import androidx.core.content.ContextCompat
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.download.RenewService

suspend fun TitleDetailsControllerImpl.startRenewService(contentId: Long) {
    callback?.onRenewProgressUpdate(contentId, 0)

    // The started service must call startForeground promptly, as Android requires.
    ContextCompat.startForegroundService(
        context,
        Intent(context, RenewService::class.java)
            .putExtra("EXTRA_TITLE_ID", title.id)
            .putExtra("EXTRA_CONTENT_ID", contentId)
    )
}
