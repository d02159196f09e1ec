/*
 * Signs the user in with email and password, then navigates to the home route or moves the screen
 * state to an outcome chosen by the authentication status. Each outcome is emitted by a helper in
 * a sibling extension file.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import coil.request.RequestService
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.compose.tv.routes.Routes
import com.soldavo.android.service.FrameworkService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

fun EmailPasswordViewModel.enactLogin(email: String, password: String, navController: NavController) {
  // The login runs in a coroutine tied to the view model, so clearing the view model cancels it.
  viewModelScope.launch {
    try {
      // If this cast fails, the catch below absorbs the throw and emits the generic error
      // state.
      val authenticationManager: RequestService =
        (FrameworkServiceFactory.getInstance() as FrameworkService).authenticationManager
      val authResponse = authenticationManager.authenticate(email, password, false)
      // Each non-OK status launches a separate coroutine in the same scope to emit its state, and
      // any status not listed falls to the generic error.
      when (authResponse.status) {
        AuthenticationManager.Status.OK -> {
          navController.navigate(Routes.Home)
        }
        AuthenticationManager.Status.AUTH_ERROR -> {
          viewModelScope.launch {
            showPasswordAfterAuthError()
          }
        }
        AuthenticationManager.Status.APP_VERSION_ERROR -> {
          viewModelScope.launch {
            showAppUpdateError()
          }
        }
        else -> {
          viewModelScope.launch {
            showGenericError()
          }
        }
      }
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the coroutine stops rather than showing an error.
      throw e
    } catch (e: Throwable) {
      // Any other failure during login emits the generic error state.
      showGenericError()
    }
  }
}
