/*
 * Runs one of two jobs chosen by the constructor. One cleans the local file system and then calls
 * onLogoutComplete. The other syncs through the authentication manager and passes its Response to
 * a CallbackHandler's onResult. Both callbacks are held through a SoftReference, and nothing is
 * delivered once it has been collected. jobId pairs the background work with the cast in
 * onPostExecute, so the two must stay in step.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.CallbackHandler
import com.soldavo.android.util.DataCleanerUtil
import com.soldavo.android.util.getCurrentClassAndFunctionName
import java.lang.ref.SoftReference

class LogoutTask : CoroutineCompatSuspendingTask<Any?> {

    interface LogoutCallback {
        fun onLogoutComplete()
    }

    /**
     * Star-projected because it holds either a LogoutCallback or a CallbackHandler, depending on
     * the constructor.
     */
    val softReference: SoftReference<*>

    // 0: logout clean-up, 1: user sync
    val jobId: Int

    /**
     * The constructor chosen sets jobId, which decides both the background work and the callback
     * type cast in onPostExecute.
     */
    constructor(callbackHandler: LogoutCallback?) {
        jobId = 0
        softReference = SoftReference(callbackHandler)
    }

    constructor(callback: CallbackHandler?) {
        jobId = 1
        softReference = SoftReference(callback)
    }

    override suspend fun doInBackground(): Any? {
        return when (jobId) {
            1 -> {
                val manager: NetworkManagerImpl = Framework.instance.networkManager
                // Without a network, this returns a NETWORK_ERROR response with an empty message
                // and sync is never called.
                if (!manager.isNetworkAvailable("")) {
                    AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
                } else if (manager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)) {
                    return FrameworkServiceFactory.getInstance().authenticationManager.sync()
                } else {
                    AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
                }
            }
            0 -> {
                DataCleanerUtil.cleanFileSystem(true)
                // Unit is returned so that the result as Unit cast in onPostExecute holds.
                Unit
            }
            else -> null
        }
    }

    override fun onPostExecute(result: Any?) {
        when (jobId) {
            1 -> {
                // The cast comes before the reference check, so a non-Response result throws even
                // when the handler is gone.
                val response = result as AuthenticationManager.Response
                val callbackHandler = softReference.get() as CallbackHandler? ?: return
                callbackHandler.onResult(response)
            }
            0 -> {
                result as Unit
                val logoutCallback = softReference.get() as LogoutCallback? ?: return
                logoutCallback.onLogoutComplete()
            }
        }
    }
}
