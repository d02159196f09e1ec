package com.soldavo.android.task.v2

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.CallbackHandler
import java.lang.ref.SoftReference
import okio.Okio__OkioKt
import okio.Utf8

class SyncUserTask(callback: CallbackHandler) : Utf8() {

    /**
     * Held softly so the task does not keep the callback alive; once it is cleared, the result is
     * dropped without notice.
     */
    val softReference: SoftReference<CallbackHandler?> = SoftReference(callback)

    override suspend fun doInBackground(): Any? {
        val networkManager = Framework.instance.networkManager
        if (!networkManager.isNetworkAvailable()) {
            return AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
        }
        // Both this check and the availability check must pass; either failure returns
        // NETWORK_ERROR with an empty message and skips sync.
        if (!Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName())) {
            return AuthenticationManager.Response(AuthenticationManager.Status.NETWORK_ERROR, "")
        }
        Okio__OkioKt.getInstance()
        return DefaultFrameworkService.getAuthenticationManager().sync()
    }

    override fun onPostExecute(result: Any?) {
        val response: AuthenticationManager.Response = result as AuthenticationManager.Response
        val callbackHandler: CallbackHandler? = softReference.get()
        callbackHandler?.onResult(response)
    }
}
