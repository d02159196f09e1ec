/*
 * Turns a find-account response into changes on the login screen. Found data opens
 * FoundEmailFragment carrying the email. An error response shows a snackbar on the forgot-email
 * view. Anything else reports a generic error. Every branch does nothing once onInactive has
 * cleared the callback.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.fragment.FoundEmailFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.OkWithDataResponse

internal class FindAccountResponseHandler(
    private val response: Response,
    private val controller: EmailPasswordControllerImpl
) {

    fun run() {
        when (response) {
            is OkWithDataResponse<*> -> {
                val activity = controller.callback as LoginActivity? ?: return
                // The data is taken to be the email string.
                val email = response.data as String
                activity.getForgotEmailView()?.hideWaitingCurtain()
                val fragment = FoundEmailFragment()
                val bundle = Bundle()
                bundle.putString("EXTRA_EMAIL", email)
                fragment.arguments = bundle
                activity.innerCommitFragment(fragment)
            }
            is ErrorResponse -> {
                val activity = controller.callback as LoginActivity? ?: return
                val errorMessage = response.errorMessage
                // Each nullable step returns early, so no snackbar appears once the view is gone.
                val forgotEmailView = activity.getForgotEmailView() ?: return
                forgotEmailView.hideWaitingCurtain()
                val view = forgotEmailView.view ?: return
                // Indefinite length with an empty OK action keeps the message on screen until the
                // user taps it.
                val snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE)
                snackbar.updateMaxLinesForHoopla()
                snackbar.setAction(android.R.string.ok) { }
                snackbar.show()
            }
            else -> {
                (controller.callback as LoginActivity?)?.onFoundAccountGenericError()
            }
        }
    }
}
