/*
 * Tries rendezvous tokens one at a time against the authentication manager on a background
 * coroutine, optionally after confirming the network, and hands the resulting Response to the
 * leanback callback. doInBackground returns Any, so onPostExecute casts it back to Response before
 * calling onResult.
 */
package o.com.soldavo.android.task.v2.leanback

import com.soldavo.android.controller.leanback.`LeanbackAuthenticationControllerImpl$2`
import com.soldavo.android.util.getCurrentClassAndFunctionName
import java.util.ArrayList
import o.com.soldavo.android.auth.AuthenticationManager.Response
import o.com.soldavo.android.auth.AuthenticationManager.Status
import o.com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class AuthenticateWithRendezvousTokenTask(
        val tokens: ArrayList<String>?,
        val callback: `LeanbackAuthenticationControllerImpl$2`,
        val checkNetwork: Boolean
) : CoroutineCompatSuspendingTask<Any>() {
    override suspend fun doInBackground(): Any {
        // Stays this default Response if tokens is empty; if every token gives UNKNOWN_ERROR, the
        // last token's response is returned.
        var response = Response()
        if (checkNetwork()) {
            // Stops at the first token whose result is not an unknown error
            tokens!!.forEach {
                response = (FrameworkServiceFactory.getInstance() as FrameworkService).authenticationManager
                        .authenticateWithRendezvousToken(it)
                if (response.status != Status.UNKNOWN_ERROR) {
                    return response
                }
            }
            return response
        } else {
            return Response(Status.NETWORK_ERROR)
        }
    }

    override fun onPostExecute(result: Any) {
        result as Response

        callback.onResult(result)
    }

    suspend fun checkNetwork(): Boolean {
        // With the flag off the check is skipped and authentication always proceeds.
        if (!checkNetwork) {
            return true
        } else {
            val networkManager = Framework.instance.networkManager

            // Both checks must pass: availability first, then a connectivity check tagged with the
            // caller's class and function name.
            return if (networkManager.isNetworkAvailable("")) {
                Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)
            } else {
                false
            }
        }
    }
}
