/*
 * Links a token to the signed-in patron by sending an authenticated PUT to the web service, then
 * reports the outcome to a registered callback. onActive stores the callback and onInactive clears
 * it, so results that arrive after deactivation are dropped. The request runs on the IO
 * dispatcher, and each callback is posted to the Main dispatcher.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthenticationControllerImpl : AuthenticationController {

    var callback: AuthenticationController.Callback? = null

    override fun onActive(callback: Any?) {
        // A non-null argument of another type makes this cast throw ClassCastException.
        this.callback = callback as AuthenticationController.Callback?
    }

    override fun onInactive() {
        callback = null
    }

    override fun linkRendezvousTokenToPatron(token: String) {
        // An empty token is reported at once, without any network call.
        if (token.isEmpty()) {
            callback?.onEmptyToken(R.string.empty_token)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val scope = CoroutineScope(Dispatchers.Main)
            try {
                val restWebService = Framework.instance.webService.restWebService
                // A failed request is reported as an empty error response
                val response: GenericResponse = try {
                    val url = "${restWebService.urlProvider.baseUrl}/link/$token"
                    val request = Request(
                        method = Method.PUT,
                        url = url,
                        useAuthToken = true
                    )
                    restWebService.httpClient.execute(request) as GenericResponse
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // Only a success status that carries no body counts as linked.
                if (response.status == ResponseStatus.OK_NO_RESPONSE) {
                    scope.launch {
                        callback?.onAccountsLinked()
                    }
                } else if (response is ErrorResponse && response.errorMessage.isNotBlank()) {
                    scope.launch {
                        callback?.onAccountsLinkedFailed(response.errorMessage)
                    }
                } else {
                    // Any other outcome, including a blank-message ErrorResponse from the catch
                    // above, is thrown so that the outer catch reports the generic error string.
                    throw Exception()
                }
            } catch (e: Throwable) {
                scope.launch {
                    callback?.onAccountsLinkedFailed(Framework.getString(R.string.generic_error))
                }
            }
        }
    }
}
