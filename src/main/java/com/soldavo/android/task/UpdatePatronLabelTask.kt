/*
 * Sends a new label for a patron through the REST manager on a background thread, then runs the
 * callback on the main thread.
 */
package com.soldavo.android.task

import android.os.AsyncTask
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class UpdatePatronLabelTask(
    private val patron: ApiPatron,
    private val label: String,
    private val callback: () -> Unit) : AsyncTask<Unit, Unit, Unit>() {

    override fun doInBackground(vararg params: Unit) {
        // Any Throwable is ignored, so the callback runs whether or not the update succeeded.
        try {
            val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
            frameworkService.restWsManager.updatePatronLabelForUser(patron, label)
        } catch (t: Throwable) {}
    }

    override fun onPostExecute(result: Unit?) {
        callback()
    }
}
