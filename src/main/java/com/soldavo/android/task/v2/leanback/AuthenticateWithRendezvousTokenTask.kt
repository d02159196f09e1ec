/*
 * Authenticates on a background coroutine with a list of rendezvous tokens and hands the outcome
 * to a leanback result handler. doInBackground may check connectivity first, then tries the tokens
 * in order. onPostExecute passes the resulting AuthenticationManager.Response to the callback.
 */
package com.soldavo.android.task.v2.leanback

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.controller.leanback.LeanbackAuthenticationResultHandler
import com.soldavo.android.service.Framework
import com.soldavo.android.util.getCurrentClassAndFunctionName

import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask

class AuthenticateWithRendezvousTokenTask(
        val tokens: ArrayList<String>,
        val callback: LeanbackAuthenticationResultHandler,
        val checkNetwork: Boolean
) : CoroutineCompatSuspendingTask<Any?>() {

    /**
     * Returns true without checking when checkNetwork is false. Otherwise the connection is probed
     * only when the network manager reports a network as available.
     */
    suspend fun checkNetwork(): Boolean {
        if (!checkNetwork) {
            return true
        }

        if (Framework.instance.networkManager.isNetworkAvailable("")) {
            return Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)
        }

        return false
    }

    override suspend fun doInBackground(): AuthenticationManager.Response {
        // With an empty token list the loop does not run, and this default Response is returned.
        var response = AuthenticationManager.Response()
        return if (checkNetwork()) {
            // try each token until one yields something other than an unknown error
            for (token in tokens) {
                response = Framework.instance.authenticationManager.authenticateWithRendezvousToken(token)
                // If every token gives UNKNOWN_ERROR, the last token's response is returned.
                if (response.status != AuthenticationManager.Status.UNKNOWN_ERROR) {
                    break
                }
            }
            response
        } else {
            AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR)
        }
    }

    override fun onPostExecute(result: Any?) {
        // The cast relies on doInBackground always producing an AuthenticationManager.Response.
        callback.onResult((result as AuthenticationManager.Response))
    }

}
