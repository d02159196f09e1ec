/*
 * On the keyboard's done action, passes the activity's user email (null when there is no user) and
 * the typed password to onLogin.
 */
package com.soldavo.android.ui8.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class AuthenticationErrorEditorActionListener(private val activity: AuthenticationErrorActivity, private val password: EditText) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.onLogin(activity.user?.email, password.text.toString())
        }
        // Returns false, so the action is never consumed and default editor handling still runs.
        return false
    }
}
