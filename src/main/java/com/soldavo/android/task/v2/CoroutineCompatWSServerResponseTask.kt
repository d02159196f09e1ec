package com.soldavo.android.task.v2

import com.soldavo.android.R
import com.soldavo.android.service.Framework

import java.lang.ref.SoftReference

abstract class CoroutineCompatWSServerResponseTask<T>(handler: CallbackHandler) : CoroutineCompatTask() {

    /**
     * The handler is held softly so a pending request does not keep it alive. Once it is cleared,
     * the result is dropped.
     */
    private val callbackHandler: SoftReference<CallbackHandler> = SoftReference(handler)

    override fun onPostExecute(result: Any?) {
        val response = result as ServerResponse?

        if (!isCancelled()) {
            val ch = callbackHandler.get() ?: return
            when {
                response == null -> ch.onFailure(Framework.getString(R.string.generic_error))
                response.statusCode == 401 -> ch.onAuthenticationError()
                // versionError is checked before the >= 400 branch, so it takes priority over a
                // 4xx status.
                response.versionError -> ch.onAppVersionError(response.errorMessage)
                response.statusCode >= 400 -> ch.onFailure(response.errorMessage)
                else -> ch.onSuccess(response.data)
            }
        }
    }
}
