/*
 * Runs the TV sign-in flow. It GETs the base URL plus "/link/" through the REST client, shows the
 * returned string as Loaded, stores it as a token and polls for authentication until SignedIn.
 * Authentication goes through the FrameworkServiceFactory singleton's manager, not the injected
 * framework. The mutable flow and tokens are public fields, so outside code can emit states or add
 * tokens directly. Any request, cast or authentication failure surfaces as Error.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class SignInViewModel(@JvmField val framework: ComposeTvFrameworkImpl) : ViewModel() {
    @JvmField
    val _stateFlow = MutableStateFlow<SignInState>(`SignInState$Loading`.INSTANCE)

    @JvmField
    val stateFlow = _stateFlow.asStateFlow()

    @JvmField
    val tokens = ArrayList<String>()

    init {
        loadData()
    }

    /** Fetches a rendezvous code, shows it and then waits for it to sign the user in. */
    private fun loadData() {
        viewModelScope.launch {
            try {
                // If framework.webService is not a WebServiceImpl, this cast throws and the outer
                // catch emits Error.
                val restWebService = (framework.webService as WebServiceImpl).restWebService
                // A failed request becomes an ErrorResponse, which falls to the else branch and
                // emits Error.
                val response: Response = try {
                    restWebService.httpClient.execute(
                        Request(
                            Method.GET, restWebService.urlProvider.baseUrl + "/link/",
                            responseParser = RestResponseMapper(restWebService, 15)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                if (response is OkWithDataResponse<*>) {
                    // A payload that is not a String makes this cast throw, and the outer catch
                    // maps that to Error.
                    val data = response.data as String
                    _stateFlow.emit(`SignInState$Loaded`(SignInModel(data)))
                    tokens.add(data)
                    // Suspends this coroutine until a token authenticates. Loaded was emitted
                    // first, so the link remains visible meanwhile.
                    checkForRendezvousAuthentication()
                } else if (response is OkCreatedWithDataResponse<*>) {
                    val data = response.data as String
                    _stateFlow.emit(`SignInState$Loaded`(SignInModel(data)))
                    tokens.add(data)
                    checkForRendezvousAuthentication()
                } else {
                    _stateFlow.emit(`SignInState$Error`())
                }
            } catch (e: Throwable) {
                _stateFlow.emit(`SignInState$Error`())
            }
        }
    }

    /** Polls until one of the collected tokens authenticates. */
    private suspend fun checkForRendezvousAuthentication() {
        // The body is empty because all waiting happens in enactRendezvousCheck's 5 s delays after
        // each failed token.
        while (!enactRendezvousCheck()) {
        }
        _stateFlow.emit(`SignInState$SignedIn`.INSTANCE)
    }

    suspend fun checkNetwork(): Boolean {
        // Always reports connected, so the Error branch in enactRendezvousCheck is not reached
        // through this check.
        return true
    }

    suspend fun enactRendezvousCheck(): Boolean {
        if (!checkNetwork()) {
            _stateFlow.emit(`SignInState$Error`())
            return false
        }
        // Iterates a snapshot, so tokens added during a delay are picked up on the next pass.
        for (token in tokens.toList()) {
            val response = FrameworkServiceFactory.getInstance().authenticationManager
                .authenticateWithRendezvousToken(token)
            if (response.status == AuthenticationManager.Status.OK) {
                return true
            }
            // Waits only after a failure. With tokens [a, b], if a fails and b succeeds, the pass
            // takes about 5 s.
            delay(5000L)
        }
        return false
    }

    fun returnToLogin() {
        // Starts another fetch. Tokens from earlier loads remain in the list and are polled too.
        viewModelScope.launch {
            loadData()
        }
    }
}
