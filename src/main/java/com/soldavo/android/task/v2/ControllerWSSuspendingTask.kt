/*
 * Runs a suspending request against the FrameworkService from FrameworkServiceFactory and sends
 * the resulting ServerResponse to the errorHandler, to onFailure with a message, or to onSuccess
 * with the data.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.R
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class ControllerWSSuspendingTask<T>(
    val task: suspend (FrameworkService) -> ServerResponse?,
    val onFailure: ((String) -> Unit)? = {

    },
    val onSuccess: ((T?) -> Unit)? = {

    },
    val errorHandler: ErrorHandler? = null
) : CoroutineCompatSuspendingTask<Any?>() {

    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

    override suspend fun doInBackground(): ServerResponse? {
        return task(frameworkService)
    }

    override fun onPostExecute(result: Any?) {
        (result as ServerResponse?)?.run {
            when {
                // The order of these checks matters. A 401 goes to onAuthenticationError even when
                // versionError is set. With no errorHandler, both the 401 case and the version
                // case are dropped without calling onFailure.
                this.statusCode == 401 -> errorHandler?.onAuthenticationError()
                this.versionError -> errorHandler?.onAppVersionError(this.errorMessage)
                this.statusCode >= 400 -> {
                    val errorMessage: String =
                        this.errorMessage
                            ?.takeIf { it.isNotEmpty() }
                            ?: frameworkService.context.getString(R.string.generic_error)
                    // For a status of 400 or more, a missing or empty server message is replaced
                    // by the generic error string.
                    onFailure?.invoke(errorMessage)
                }
                else -> {
                    // Because of erasure this cast is unchecked, so a wrong T fails only where
                    // onSuccess uses the value.
                    onSuccess?.invoke(this.data as T?)
                }
            }
        } ?: run {
            // A null response is reported as a failure with the generic message.
            onFailure?.invoke(frameworkService.context.getString(R.string.generic_error))
        }
    }

}
