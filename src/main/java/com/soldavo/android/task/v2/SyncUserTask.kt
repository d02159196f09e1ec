/*
 * Runs a user sync off the main path after two network checks, and hands the resulting response to
 * a callback held only through a SoftReference, so the task never keeps its handler alive.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.CallbackHandler
import com.soldavo.android.util.getCurrentClassAndFunctionName
import java.lang.ref.SoftReference
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class SyncUserTask(callback: CallbackHandler) : CoroutineCompatSuspendingTask<Any?>() {

    /**
     * If the handler has been collected, get() returns null and the result is dropped without
     * notice.
     */
    val softReference: SoftReference<CallbackHandler?> = SoftReference(callback)

    override suspend fun doInBackground(): Any? {
        val networkManager = Framework.instance.networkManager
        // Either failed check yields NETWORK_ERROR with an empty message, skipping sync().
        if (!networkManager.isNetworkAvailable("")) {
            return AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
        }
        if (!Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)) {
            return AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
        }
        return FrameworkServiceFactory.getInstance().authenticationManager.sync()
    }

    override fun onPostExecute(result: Any?) {
        // A null or non-Response result makes this cast throw.
        val response: AuthenticationManager.Response = result as AuthenticationManager.Response
        val callbackHandler: CallbackHandler? = softReference.get()
        callbackHandler?.onResult(response)
    }
}
