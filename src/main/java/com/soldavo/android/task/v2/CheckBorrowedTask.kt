/*
 * Checks in the background whether a content item has expired. If it has, the task syncs playable
 * contents when the network is up and deletes the item's download, then reports the result to a
 * callback held only softly.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.bean.Content
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.util.DataCleanerUtil
import com.soldavo.android.util.isContentExpired
import com.soldavo.android.util.syncPlayableContents
import java.lang.ref.SoftReference
import kotlinx.coroutines.runBlocking

class CheckBorrowedTask(
    private var content: Content,
    callback: CheckBorrowedCallback
) : AsyncTask<Unit, Unit, Boolean>() {

    /**
     * The soft reference lets the callback be collected while the task runs, and then nothing is
     * notified.
     */
    private val softReferenceCallback: SoftReference<CheckBorrowedCallback> = SoftReference(callback)

    override fun doInBackground(vararg params: Unit): Boolean {
        val isBorrowedTitleExpired = isContentExpired(content)

        val frameworkService = FrameworkServiceFactory.getInstance()
        if (isBorrowedTitleExpired) {
            if (frameworkService.isNetworkAvailable()) {
                // Blocks this worker thread until the sync finishes, so the delete runs after it.
                runBlocking { syncPlayableContents() }
            }

            DataCleanerUtil.deleteDownload(content)
        }

        return isBorrowedTitleExpired
    }

    override fun onPostExecute(result: Boolean?) {
        val borrowedExpired = result as Boolean
        val callback = softReferenceCallback.get()
        callback?.onBorrowedCheckComplete(borrowedExpired)
    }
}
