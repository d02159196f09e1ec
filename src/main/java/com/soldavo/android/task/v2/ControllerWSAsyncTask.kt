/*
 * Runs a caller-supplied request against the framework service in the background. On the main
 * thread it then routes the ServerResponse to a failure, success, authentication-error or
 * version-error handler.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.R
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import java.net.HttpURLConnection

class ControllerWSAsyncTask<T : Any>(
        private val task: (FrameworkService) -> WSAsyncTask.ServerResponse<T>,
        private val onFailure: ((errorMessage: String) -> Unit)? = { _ -> },
        private val onSuccess: ((result: T) -> Unit)? = {},
        private val errorHandler: ErrorHandler? = null
) : AsyncTask<Void, Unit, WSAsyncTask.ServerResponse<T>?>() {

    // Fetched when the task is constructed, on the constructing thread, and reused for the generic
    // error string.
    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

    override fun doInBackground(vararg params: Void): WSAsyncTask.ServerResponse<T>? {
        return task(frameworkService)
    }

    override fun onPostExecute(result: WSAsyncTask.ServerResponse<T>?) {
        if (isCancelled) {
            return
        }

        val serverResponse = result

        // Branch order matters: a 401 goes to onAuthenticationError even if isVersionError is also
        // set, and with a null errorHandler nothing handles auth and version errors.
        when {
            serverResponse == null -> onFailure?.invoke(frameworkService.context.getString(R.string.generic_error))
            serverResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED -> errorHandler?.onAuthenticationError()
            serverResponse.isVersionError -> errorHandler?.onAppVersionError(serverResponse.errorMessage)
            // Example: status 500 with an empty errorMessage reports generic_error, while status
            // 204 falls through to onSuccess.
            serverResponse.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST -> onFailure?.invoke(
                    if (serverResponse.errorMessage != null && !serverResponse.errorMessage.isEmpty()) serverResponse.errorMessage
                    else frameworkService.context.getString(R.string.generic_error)
            )
            else -> onSuccess?.invoke(serverResponse.data)
        }
    }
}
