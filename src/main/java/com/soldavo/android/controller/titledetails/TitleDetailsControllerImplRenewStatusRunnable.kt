/*
 * Polls the download database for a content's renew progress and reports it to the controller's
 * callback every three seconds on the main looper. start posts the first run at once. stop raises
 * the flag and removes any pending post.
 */
package com.soldavo.android.controller.titledetails

import android.database.Cursor
import android.os.Handler
import android.os.Looper
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.runnable.LifecycleRunnable
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.sqlite.DownloadSQLiteHelper

internal class TitleDetailsControllerImplRenewStatusRunnable(
    val controller: TitleDetailsControllerImpl,
    val id: Long,
    val downloadSQLManager: DownloadSQLManager
) : LifecycleRunnable {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Starts as true, so a direct call to run before start reports once and does not reschedule.
     */
    var stopped: Boolean = true

    override fun run() {
        try {
            val callback: TitleDetailsController.Callback? = controller.callback

            if (callback != null) {
                // If the manager is not a DownloadSQLiteHelper, the cast throws and the outer
                // catch skips the update, but polling still continues.
                val helper = downloadSQLManager as DownloadSQLiteHelper
                // Stays 0 when no row exists for the id or the query fails, so the callback still
                // receives a value.
                var progress = 0
                var cursor: Cursor? = null
                try {
                    cursor = helper.readableDatabase.query(
                        "ProcessingProgress",
                        arrayOf("progress"),
                        "contentId = ?",
                        arrayOf(id.toString()),
                        null,
                        null,
                        null
                    )
                    if (cursor.moveToFirst()) {
                        progress = cursor.getInt(0)
                    }
                } catch (ignored: Throwable) {
                } finally {
                    try {
                        cursor?.close()
                    } catch (ignored: Throwable) {
                    }
                }
                callback.onRenewProgressUpdate(id, progress)
            }
        } catch (ignored: Throwable) {
        }

        // keep polling every 3 seconds until stopped
        if (!stopped) {
            handler.postDelayed(this, 3000)
        }
    }

    override fun start() {
        // The flag is cleared before posting so that the first run reschedules itself.
        stopped = false
        handler.post(this)
    }

    override fun stop() {
        stopped = true
        handler.removeCallbacks(this)
    }

    override fun isStopped(): Boolean {
        return stopped
    }
}
