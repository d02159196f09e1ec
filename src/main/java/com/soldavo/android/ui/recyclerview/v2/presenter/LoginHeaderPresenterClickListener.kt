/*
 * Handles taps on the login banner buttons. On a click it casts the presenter's matching callback
 * field to a no-argument function, runs it if non-null, and then starts either the registration
 * screen or LoginActivity. The callback always runs before the activity starts.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.content.Intent
import android.view.View
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.ui.activity.LoginActivity

class LoginHeaderPresenterClickListener(
        val presenter: LoginHeaderPresenter,
        val context: Context,
        // 0 opens registration, otherwise login
        val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                (presenter.onSignUpClicked as (() -> Unit)?)?.invoke()
                context.startActivity(intentForRegistrationActivity(context))
            }
            else -> {
                (presenter.onLoginUpClicked as (() -> Unit)?)?.invoke()
                // The login intent carries a "token" extra whose value is explicitly a null
                // String.
                context.startActivity(Intent(context, LoginActivity::class.java).putExtra("token", null as String?))
            }
        }
    }
}
