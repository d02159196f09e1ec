/*
 * Starts patron label and active-patron updates on the thread pool. When each update finishes, it
 * signals completion to whichever callback is attached at that moment. Detaching clears the
 * callback, so an update that finishes afterwards reports nothing. Nothing is loaded on attach and
 * nothing reloads after an update.
 */
package com.soldavo.android.controller.leanback

import android.os.AsyncTask
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.task.UpdateActivePatronTask
import com.soldavo.android.task.UpdatePatronLabelTask

class LeanbackManagePatronControllerImpl : LeanbackManagePatronController {

    private var callback: LeanbackManagePatronController.Callback? = null

    override fun onActive(callback: LeanbackManagePatronController.Callback) {
        this.callback = callback
    }

    override fun onInactive() {
        this.callback = null
    }

    override fun setLabelForPatron(patron: ApiPatron, label: String) {
        UpdatePatronLabelTask(
                patron,
                label,
                {
                    // The qualified this reads the controller's field at completion time, not a
                    // callback captured when the update started.
                    this@LeanbackManagePatronControllerImpl.callback?.let { it.onUpdateComplete() }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun setActivePatron(patron: ApiPatron) {
        UpdateActivePatronTask(
                patron,
                {
                    this@LeanbackManagePatronControllerImpl.callback?.let { it.onUpdateComplete() }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

}
