/*
 * Stores the given patron as the active one and clears the HTTP client cache on a background
 * thread, then runs the callback on the main thread; each step catches and ignores any Throwable.
 */
package com.soldavo.android.task

import android.os.AsyncTask
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.webservices.client.HttpClientService

class UpdateActivePatronTask(private val activePatron: ApiPatron, private val callback: () -> Unit) : AsyncTask<Unit, Unit, Unit>() {
    override fun doInBackground(vararg params: Unit) {
        val frameworkService = FrameworkServiceFactory.getInstance()
        try {
            frameworkService.patronDataStore.setActivePatron(activePatron)
        } catch (t: Throwable) {
        }
        // This still runs if storing the patron threw.
        try {
            HttpClientService.clearCache()
        } catch (t: Throwable) {
        }
    }

    override fun onPostExecute(result: Unit?) {
        callback()
    }
}
