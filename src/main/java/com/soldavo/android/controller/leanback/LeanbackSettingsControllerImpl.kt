/*
 * On the first attach only, asks the web service whether multiple patrons are enabled and forwards
 * the answer to the attached callback. Every failure path reports false: the task's failure
 * lambda, a null result, an authentication error and an app version error.
 */
package com.soldavo.android.controller.leanback

import android.os.AsyncTask
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.ControllerWSAsyncTask
import com.soldavo.android.task.v2.ErrorHandler

class LeanbackSettingsControllerImpl : LeanbackSettingsController, ErrorHandler {

    private var callback: LeanbackSettingsController.Callback? = null
    private var initialized = false

    override fun onActive(callback: LeanbackSettingsController.Callback) {
        this.callback = callback
        // The flag is set before the request, so the check runs once per instance. A later attach
        // gets no new result, and a result that arrives while detached is lost.
        if (!initialized) {
            initialized = true
            ControllerWSAsyncTask<Boolean>(
                    { ws ->
                        ws.restWsManager.checkMultiplePatronsEnabled()
                    },
                    { onMultiplePatronsEnabledChecked(false) },
                    { result ->
                        onMultiplePatronsEnabledChecked(result ?: false)
                    },
                    this
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onInactive() {
        callback = null
    }

    override fun onAuthenticationError() {
        onMultiplePatronsEnabledChecked(false)
    }

    override fun onAppVersionError(message: String) {
        onMultiplePatronsEnabledChecked(false)
    }

    /**
     * Does nothing when no callback is attached.
     */
    internal fun onMultiplePatronsEnabledChecked(enabled: Boolean) {
        callback?.let { it.onMultiplePatronsEnabledChecked(enabled) }
    }
}
