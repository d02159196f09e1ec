/*
 * Click handler for the authentication-error screen, where kind chooses the action. A kind of 0
 * switches account through the activity, and any other value opens LoginActivity with
 * forgotPassword set to true.
 */
package com.soldavo.android.ui8.activity

import android.content.Intent
import android.view.View
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity

class AuthenticationErrorClickListener(
        private val activity: AuthenticationErrorActivity,
        private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.onChangeAccountSelected()
            else -> activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("forgotPassword", true))
        }
    }
}
