/*
 * Deletes the download of each given content item when run. The first failure stops the loop and
 * is swallowed, so the later items keep their downloads.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.Content
import com.soldavo.android.service.Framework

internal class CleanExpiredContentRunnable(private val contents: List<Content>) : Runnable {
    override fun run() {
        try {
            for (c in contents) {
                Framework.instance.downloadManager.deleteDownload(c.id)
            }
        } catch (ignore: Throwable) {
        }

    }
}
