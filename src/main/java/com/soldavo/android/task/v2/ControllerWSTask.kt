/*
 * Runs a caller-supplied request against the shared framework service in the background, then
 * sends the server response to one optional callback; a null callback silently drops that outcome.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.R
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class ControllerWSTask<T>(
        private val task: FrameworkService.() -> ServerResponse?,
        private val onFailure: ((String) -> Unit)?,
        private val onSuccess: ((T) -> Unit)?,
        private val errorHandler: ErrorHandler?
) : CoroutineCompatTask() {
    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

    override fun doInBackground(): ServerResponse? = frameworkService.task()

    override fun onPostExecute(result: Any?) {
        val response = result as ServerResponse?

        if (response == null) {
            // A null response from the task lambda reports the generic error text.
            onFailure?.invoke(frameworkService.context.getString(R.string.generic_error))
            return
        }

        when {
            response.statusCode == 401 -> errorHandler?.onAuthenticationError()
            response.versionError -> errorHandler?.onAppVersionError(
                    response.errorMessage ?: frameworkService.context.getString(R.string.generic_error))
            response.statusCode >= 400 -> {
                val errorMessage =
                        if (response.errorMessage != null && response.errorMessage.isNotEmpty()) {
                            response.errorMessage
                        } else {
                            frameworkService.context.getString(R.string.generic_error)
                        }

                onFailure?.invoke(errorMessage)
            }
            else -> onSuccess?.invoke(response.data as T)
        }
    }
}
