/*
 * Drives a TV splash screen as a small state machine. performTask checks the network, then syncs
 * authentication, and publishes each step as a SplashScreenState on a flow the UI observes. A
 * successful sync shows the user's library name for two seconds and then emits Authenticated. Auth
 * errors and unknown statuses show a splash without a name for two seconds and then emit
 * Unauthenticated. Offline and app version errors are emitted at once.
 */
package o.com.soldavo.android.compose.tv.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import o.com.soldavo.android.auth.AuthenticationManager
import o.com.soldavo.android.bean.v4.User
import o.com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import o.com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.ReadonlyStateFlow
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class SplashScreenViewModel(
    private val framework: ComposeTvFrameworkImpl,
) : ViewModel() {

    private val _stateFlow: MutableStateFlow<SplashScreenState> = MutableStateFlow(SplashScreenState.Loading)
    /**
     * Read-only view of _stateFlow for observers, so only this view model can emit states.
     */
    val stateFlow = ReadonlyStateFlow(_stateFlow)

    fun performTask() {
        viewModelScope.launch {
            // Check network availability
            val networkAvailable: Boolean = try {
                // Any exception from the network check counts as offline, so the flow ends at
                // Offline instead of failing.
                Framework.instance.isNetworkAvailable()
            } catch (e: Throwable) {
                false
            }
            try {
                if (networkAvailable == false) {
                    _stateFlow.emit(SplashScreenState.Offline)
                    return@launch
                }

                // Check authentication
                val authRes: AuthenticationManager.Response =
                    (FrameworkServiceFactory.getInstance() as FrameworkService).authenticationManager.sync()

                when (authRes.status) {
                    AuthenticationManager.Status.OK -> {
                        // The splash runs in its own coroutine, so errors inside it are not caught
                        // by the surrounding catch, and showSplashScreen handles its own failures.
                        viewModelScope.launch { showSplashScreen() }
                    }
                    AuthenticationManager.Status.AUTH_ERROR -> {
                        viewModelScope.launch { showUnauthSplashScreen() }
                    }
                    AuthenticationManager.Status.APP_VERSION_ERROR -> {
                        // A version error skips the splash delay entirely.
                        _stateFlow.emit(SplashScreenState.Unauthenticated)
                    }
                    else -> {
                        viewModelScope.launch { showUnauthSplashScreen() }
                    }
                }
            } catch (e: Throwable) {
                // A failure in sync or in reading its status also ends at Unauthenticated.
                _stateFlow.emit(SplashScreenState.Unauthenticated)
            }
        }
    }

    private suspend fun showSplashScreen() {
        // Show the user's library, then move on; any failure falls back to unauthenticated
        try {
            // If reading the user throws, the catch below emits Unauthenticated and no splash is
            // shown.
            val user: User = Framework.instance.user
            _stateFlow.emit(SplashScreenState.ShowSplash(user.libraryName))

            delay(2000L)

            _stateFlow.emit(SplashScreenState.Authenticated)
        } catch (e: Throwable) {
            _stateFlow.emit(SplashScreenState.Unauthenticated)
        }
    }

    private suspend fun showUnauthSplashScreen() {
        // Shows the splash without a library name for the same two seconds as the authenticated
        // path.
        _stateFlow.emit(SplashScreenState.ShowSplash(""))
        delay(2000L)
        _stateFlow.emit(SplashScreenState.Unauthenticated)
    }

}
