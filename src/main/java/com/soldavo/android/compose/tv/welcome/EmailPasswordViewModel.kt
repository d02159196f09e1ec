/*
 * Keeps the sign-in screen's state in a StateFlow that starts as Loading and becomes a Loaded form
 * as soon as the view model is built. Login sends the email and password to the framework's
 * authentication manager. On success it navigates to Home. Otherwise it emits either a Loaded form
 * with its flag set or an Error state. The show/hide and error-page handlers each emit a fresh
 * Loaded state, pairing a button icon with an action.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.routes.`Routes$Home`
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EmailPasswordViewModel(
    val framework: ComposeTvFrameworkImpl
) : ViewModel() {
    /**
     * Only this class can write the state, so every change comes from the methods below; observers
     * collect the read-only view declared next.
     */
    private val _stateFlow = MutableStateFlow<EmailPasswordState>(`EmailPasswordState$Loading`.INSTANCE)
    val stateFlow = _stateFlow.asStateFlow()

    init {
        // Runs at construction, so Loaded replaces Loading once the launched coroutine runs.
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // The starting form matches what hidePassword emits: a Hide action with the show-text
            // icon, and the flag false.
            _stateFlow.emit(`EmailPasswordState$Loaded`(EmailPasswordModel(ButtonState(
                R.drawable.ic_show_text,
                `ButtonAction$Hide`.INSTANCE
            ), false)))
        }
    }

    fun enactLogin(email: String, password: String, navController: NavController) {
        viewModelScope.launch {
            try {
                // The call runs inside the launched coroutine, so anything it throws lands in the
                // catch below rather than escaping to the caller.
                val result: AuthenticationManager.Response = FrameworkServiceFactory.getInstance().authenticationManager.authenticate(
                    email,
                    password,
                    false
                )

                // OK navigates and leaves the state as it is. AUTH_ERROR re-emits Loaded.
                // APP_VERSION_ERROR emits Error with the app-update strings, and any other status
                // emits Error with the generic error-screen strings.
                when (result.status) {
                    AuthenticationManager.Status.OK -> {
                        navController.navigate(`Routes$Home`.INSTANCE)
                    }
                    AuthenticationManager.Status.AUTH_ERROR -> {
                        viewModelScope.launch {
                            // This is the only emission that sets the model's second argument to
                            // true; every other Loaded state passes false.
                            _stateFlow.emit(`EmailPasswordState$Loaded`(
                                EmailPasswordModel(
                                    ButtonState(
                                        R.drawable.ic_hide_text,
                                        `ButtonAction$Show`.INSTANCE
                                    ), true
                                )
                            ))
                        }
                    }
                    AuthenticationManager.Status.APP_VERSION_ERROR -> {
                        viewModelScope.launch {
                            _stateFlow.emit(`EmailPasswordState$Error`(
                                R.string.app_update_header,
                                R.string.app_update_message
                            ))
                        }
                    }
                    else -> {
                        viewModelScope.launch {
                            _stateFlow.emit(`EmailPasswordState$Error`(
                                R.string.error_screen_header,
                                R.string.error_screen_message
                            ))
                        }
                    }
                }
            } catch (e: Throwable) {
                // Failures during login show the generic Error screen
                _stateFlow.emit(`EmailPasswordState$Error`(
                    R.string.error_screen_header,
                    R.string.error_screen_message
                ))
            }
        }
    }

    fun hidePassword() {
        viewModelScope.launch {
            _stateFlow.emit(`EmailPasswordState$Loaded`(
                EmailPasswordModel(ButtonState(
                    R.drawable.ic_show_text,
                    `ButtonAction$Hide`.INSTANCE
                ), false)
            ))
        }
    }

    fun returnToLogin() {
        viewModelScope.launch {
            // Emits exactly the state showPassword emits, so it clears the flag set by AUTH_ERROR
            // and leaves the button on Show.
            _stateFlow.emit(
                `EmailPasswordState$Loaded`(
                    EmailPasswordModel(
                        ButtonState(R.drawable.ic_hide_text, `ButtonAction$Show`.INSTANCE),
                        false
                    )
                )
            )
        }
    }

    fun showPassword() {
        viewModelScope.launch {
            _stateFlow.emit(`EmailPasswordState$Loaded`(
                EmailPasswordModel(ButtonState(
                    R.drawable.ic_hide_text,
                    `ButtonAction$Show`.INSTANCE
                ), false)
            ))
        }
    }

    /** The password button flips between showing and hiding the password. */
    fun onShowPasswordClicked(model: EmailPasswordModel) {
        // For example, a model whose action is Show calls hidePassword, which emits Hide; the next
        // click sees Hide and calls showPassword, which emits Show.
        if (model.showPasswordButtonState.action == `ButtonAction$Show`.INSTANCE) {
            hidePassword()
        } else {
            showPassword()
        }
    }

    fun onLoginClicked(navController: NavController, email: String, password: String) {
        // The arguments are reordered here: the NavController comes first in this method but last
        // in enactLogin.
        enactLogin(email, password, navController)
    }

    /** The error page's button goes back to the sign-in form. */
    fun onErrorPageButtonPressed() {
        returnToLogin()
    }
}
