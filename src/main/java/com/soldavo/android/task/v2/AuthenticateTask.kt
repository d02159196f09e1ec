/*
 * Signs in on a background coroutine through the framework's authentication manager, passing true
 * as the third argument, and hands the resulting Response to the error activity's onResult.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity

class AuthenticateTask(
    val callback: AuthenticationErrorActivity,
    val username: String,
    val password: String
) : CoroutineCompatSuspendingTask<Any?>() {
    override suspend fun doInBackground(): Any? {
        return FrameworkServiceFactory.getInstance().authenticationManager.authenticate(username, password, true)
    }

    override fun onPostExecute(result: Any?) {
        // The cast throws if authenticate returned anything other than an
        // AuthenticationManager.Response, null included.
        val response = result as AuthenticationManager.Response
        callback.onResult(response)
    }
}
