/*
 * Handles the outcome of a change-password request on the controller's callback, which must be a
 * LoginActivity. A success response carries a String token that becomes the new Framework user,
 * after which the success fragment is committed. An error response shows its message in an
 * indefinite snackbar on the change-password fragment. Any other response goes to the activity's
 * generic error handler, and every branch returns quietly when callback is null.
 */
package com.soldavo.android.controller

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.bean.v4.User
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.fragment.ChangePasswordFragment
import com.soldavo.android.ui.fragment.ChangePasswordSuccessFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.OkWithDataResponse

suspend fun EmailPasswordControllerImpl.changePasswordResult(r: Response) {
    if (r is OkWithDataResponse<*>) {
        // The payload is cast to String, so a non-String payload throws here before any screen is
        // changed.
        Framework.instance.user = User(authToken = r.data as String)
        val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
        val changePasswordView: ChangePasswordFragment? = loginActivity.getChangePasswordView()
        changePasswordView?.hideWaitingCurtain()
        loginActivity.innerCommitFragment(ChangePasswordSuccessFragment())
    } else if (r is ErrorResponse) {
        val callback = this.callback ?: return
        val message: String = r.errorMessage
        val uiCallback: LoginActivity = callback as LoginActivity
        // Both early returns come before hideWaitingCurtain, so a missing fragment or view leaves
        // the curtain as it was.
        val changePasswordView: ChangePasswordFragment = uiCallback.getChangePasswordView() ?: return
        val view: View = changePasswordView.view ?: return
        changePasswordView.hideWaitingCurtain()
        val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(android.R.string.ok) { }
        snackbar.show()
    } else {
        val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
        loginActivity.onChangePasswordGenericError()
    }
}
