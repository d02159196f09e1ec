/*
 * Checks each content of the title for a corrupt download and collects the ids whose check
 * returned true, then reports them on the main thread.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.checkAndCleanCorruptDownloadForContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.collectCorruptedContentIds() {
    try {
        val corruptedIds = mutableListOf<Long>()
        title.contents.forEach { content ->
            if (checkAndCleanCorruptDownloadForContent(content)) {
                corruptedIds.add(content.id)
            }
        }

        // Runs even when the list is empty; a throwable during the scan skips this report
        // entirely.
        CoroutineScope(Dispatchers.Main).launch {
            notifyCorruptedContentIds(corruptedIds)
        }
    } catch (t: Throwable) {
        // no-op
    }
}
