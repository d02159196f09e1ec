/*
 * Drives a TV sign-in screen. On creation it fetches a link string from the web service, publishes
 * it as Loaded, stores it as a rendezvous token and then polls the authentication manager until a
 * stored token authenticates, which publishes SignedIn. A response of another type or a thrown
 * error publishes Error instead. Callers read state through stateFlow, which is backed by the
 * private mutable flow. loadData appends to tokens, and enactRendezvousCheck iterates a copy of
 * it.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignInViewModel(
    private val framework: ComposeTvFrameworkImpl
): ViewModel() {

    /**
     * Starts as Loading, so collectors see a loading state before the link request completes.
     */
    private val _stateFlow: MutableStateFlow<SignInState> = MutableStateFlow(SignInState.Loading)
    val stateFlow: StateFlow<SignInState> = _stateFlow.asStateFlow()

    /**
     * Each fetched link is appended. After returnToLogin, earlier tokens stay in the list and are
     * tried on every poll.
     */
    private val tokens = arrayListOf<String>()

    init {
        loadData()
    }

    /**
     * Repeats enactRendezvousCheck until it returns true. Each failed pass already waits 5 s per
     * token, so two tokens give about 10 s between passes.
     */
    private suspend fun checkForRendezvousAuthentication() {
        var authenticated = false
        // Polls until the app is authenticated.
        while (!authenticated) {
            authenticated = enactRendezvousCheck()
        }
        _stateFlow.emit(
            SignInState.SignedIn
        )
    }


    suspend fun checkNetwork(): Boolean {
        val connected = true

        return connected
    }

    /**
     * Returns true as soon as any stored token gets status OK. Otherwise it waits 5 s after each
     * failed token and returns false once all of them have been tried.
     */
    suspend fun enactRendezvousCheck(): Boolean {
        if (!checkNetwork()) {
            _stateFlow.emit(
                SignInState.Error()
            )

            return false
        }

        // Iterates a copy, so a token appended while this coroutine is suspended in delay does not
        // disturb the loop.
        for (token in tokens.toList()) {
            val response = framework.authenticationManager.authenticateWithRendezvousToken(token)

            if (response.status == AuthenticationManager.Status.OK) {
                return true
            }

            delay(5000)
        }

        return false
    }

    /**
     * loadData launches its own coroutine, so this call just starts another fetch.
     */
    fun returnToLogin() {
        viewModelScope.launch {
            loadData()
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            try {
                val response = framework.webService.getHooplaTVLink()

                // OK and Created responses are handled identically. A data payload that is not a
                // String makes the cast throw, which ends in the catch below.
                if (response is OkWithDataResponse<*>) {
                    _stateFlow.emit(
                        SignInState.Loaded(
                            data = SignInModel(
                                link = response.data as String
                            )
                        )
                    )

                    tokens.add(response.data as String)
                    // Loaded is emitted first, so the link stays on screen while this call
                    // suspends until sign-in.
                    checkForRendezvousAuthentication()
                } else if (response is OkCreatedWithDataResponse<*>) {
                    _stateFlow.emit(
                        SignInState.Loaded(
                            data = SignInModel(
                                link = response.data as String
                            )
                        )
                    )

                    tokens.add(response.data as String)
                    checkForRendezvousAuthentication()
                } else {
                    _stateFlow.emit(
                        SignInState.Error()
                    )
                }
            } catch (throwable: Throwable) {
                // Covers failures from the request, the casts and the authentication calls alike.
                _stateFlow.emit(
                    SignInState.Error()
                )
            }
        }
    }
}
