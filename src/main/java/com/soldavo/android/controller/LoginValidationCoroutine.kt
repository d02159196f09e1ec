/*
 * Checks login input in a fixed order (network, blank email, email longer than 75 characters,
 * EmailValidator pattern, blank password) and stops at the first failure. A network failure is
 * handed to the login fragment's onNetworkError. Every other failure hides the waiting curtain and
 * shows its own message in an indefinite snackbar. Each failure branch swallows any Throwable,
 * including a failed cast of callback to LoginActivity. Only when all checks pass does it launch
 * loginAuthentication, whose result then reaches loginResult.
 */
package com.soldavo.android.controller

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.fragment.LoginFragment
import com.soldavo.android.util.EmailValidator
import com.soldavo.android.util.updateMaxLinesForHoopla
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun EmailPasswordControllerImpl.loginValidation(email: String, password: String) {
    val validator: EmailValidator = EmailValidator.EMAIL_VALIDATOR
    // Network is checked first, so an offline user gets the network error even when the fields are
    // empty.
    if (!this.networkManager.isNetworkAvailable("")) {
        try {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            loginActivity.getLoginView()?.onNetworkError()
        } catch (t: Throwable) {
        }
    } else if (email.isBlank()) {
        try {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            val loginView: LoginFragment = loginActivity.getLoginView() ?: return
            loginView.hideWaitingCurtain()
            // If the fragment has no view, the curtain is already hidden but no message appears.
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, view.resources.getText(R.string.empty_email_address_error), Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } catch (t: Throwable) {
        }
    } else if (email.length > 75) {
        try {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            val loginView: LoginFragment = loginActivity.getLoginView() ?: return
            loginView.hideWaitingCurtain()
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, view.resources.getText(R.string.invalid_email_address_length_error), Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } catch (t: Throwable) {
        }
    } else if (!validator.isValid(email)) {
        try {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            val loginView: LoginFragment = loginActivity.getLoginView() ?: return
            loginView.hideWaitingCurtain()
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, view.resources.getText(R.string.invalid_email_address_error), Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } catch (t: Throwable) {
        }
    } else if (password.isBlank()) {
        try {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            val loginView: LoginFragment = loginActivity.getLoginView() ?: return
            loginView.hideWaitingCurtain()
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, view.resources.getText(R.string.empty_password_address_error), Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } catch (t: Throwable) {
        }
    } else {
        // The new scope is not stored and launch does not wait, so loginValidation returns before
        // authentication starts on the controller's dispatcher.
        val scope: CoroutineScope = CoroutineScope(this.dispatcher)
        scope.launch {
            this@loginValidation.loginAuthentication(
                email,
                password
            )
        }
    }
}
