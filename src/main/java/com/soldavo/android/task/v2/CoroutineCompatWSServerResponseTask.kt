/*
 * Base for background tasks that return a server response, which is dispatched to a
 * CallbackHandler held only through a soft reference.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.R
import com.soldavo.android.service.Framework

import java.lang.ref.SoftReference

abstract class CoroutineCompatWSServerResponseTask<T>(handler: CallbackHandler) : CoroutineCompatTask() {

    private val callbackHandler: SoftReference<CallbackHandler> = SoftReference(handler)

    override fun onPostExecute(result: Any?) {
        val response = result as ServerResponse?

        if (!isCancelled()) {
            // Cancellation or a reclaimed handler drops the result silently.
            val handler = callbackHandler.get() ?: return
            // A 401 is checked before the version flag, and any status below 400 counts as
            // success.
            when {
                response == null -> handler.onFailure(Framework.getString(R.string.generic_error))
                response.statusCode == 401 -> handler.onAuthenticationError()
                response.versionError -> handler.onAppVersionError(response.errorMessage)
                response.statusCode >= 400 -> handler.onFailure(response.errorMessage)
                else -> handler.onSuccess(response.data)
            }
        }
    }
}
