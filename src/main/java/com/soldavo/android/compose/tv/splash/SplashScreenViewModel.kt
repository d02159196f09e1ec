/*
 * Drives the TV splash screen by publishing states that the UI collects from a StateFlow, which
 * starts at Loading. performTask first checks the network, then syncs authentication, and the sync
 * result picks Offline, a two-second splash, or Unauthenticated. The splash paths run in
 * coroutines launched on viewModelScope, so performTask can return before their states arrive.
 * Most exceptions end in Unauthenticated.
 */
package com.soldavo.android.compose.tv.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.v4.User
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SplashScreenViewModel(
    val framework: ComposeTvFrameworkImpl
) : ViewModel() {

    /**
     * Backing state; [stateFlow] is the read-only view for the UI to collect,
     * preventing the UI from modifying the state directly.
     */
    private val _stateFlow = MutableStateFlow<SplashScreenState>(SplashScreenState.Loading)
    val stateFlow: StateFlow<SplashScreenState> = _stateFlow.asStateFlow()

    /**
     * Must run in a coroutine; it either emits one state itself or starts a coroutine that emits
     * two.
     */
    internal suspend fun performTask() {
        try {
            // check if network is available; a failing check counts as offline
            val networkAvailable = try {
                Framework.instance.isNetworkAvailable()
            } catch (_: Throwable) {
                false
            }
            if (!networkAvailable) {
                _stateFlow.emit(SplashScreenState.Offline)
                return
            }

            // check if we're authenticated
            try {
                // An exception thrown here is handled by the inner catch, which emits
                // Unauthenticated.
                val response: AuthenticationManager.Response = FrameworkServiceFactory.getInstance().authenticationManager.sync()

                if (response.status == AuthenticationManager.Status.OK) {
                    // Launched, not awaited, so the delay does not block the caller; clearing the
                    // ViewModel cancels viewModelScope and stops it.
                    viewModelScope.launch { showSplashScreen() }
                } else if (response.status == AuthenticationManager.Status.AUTH_ERROR) {
                    viewModelScope.launch { showUnauthSplashScreen() }
                } else if (response.status == AuthenticationManager.Status.APP_VERSION_ERROR) {
                    // Version errors skip the splash and emit Unauthenticated at once.
                    _stateFlow.emit(SplashScreenState.Unauthenticated)
                } else { // any other status
                    viewModelScope.launch { showUnauthSplashScreen() }
                }
            } catch (throwable: Throwable) {
                _stateFlow.emit(SplashScreenState.Unauthenticated)
            }
        } catch (throwable: Throwable) {
            _stateFlow.emit(SplashScreenState.Unauthenticated)
        }
    }

    private suspend fun showSplashScreen() {
        try {
            // If reading the user throws, the state falls back to Unauthenticated even though sync
            // returned OK.
            val user: User = Framework.instance.user
            _stateFlow.emit(SplashScreenState.ShowSplash(user.libraryName))

            // Keeps ShowSplash visible for 2000 ms before the next state.
            delay(2000)

            _stateFlow.emit(SplashScreenState.Authenticated)
        } catch (_: Throwable) {
            _stateFlow.emit(SplashScreenState.Unauthenticated)
        }
    }

    private suspend fun showUnauthSplashScreen() {
        _stateFlow.emit(SplashScreenState.ShowSplash(""))

        delay(2000)

        _stateFlow.emit(SplashScreenState.Unauthenticated)
    }
}
