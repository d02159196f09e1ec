/*
 * Re-sign-in screen for the stored user: it asks only for the password, runs an AuthenticateTask
 * behind a progress dialog that can't be cancelled, and onResult sorts the outcome into going
 * home, a snackbar error or the app-version handling. Changing account asks for confirmation, then
 * runs a LogoutTask and opens the welcome screen when that task reports back. Results that arrive
 * while the activity is paused are parked in pendingSuccess or pendingFailure and replayed by
 * onResume. Each task is started only after dialog has been assigned, since the result handlers
 * dismiss it.
 */
package com.soldavo.android.ui8.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.activity.BaseActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.util.intentForWelcomeActivity
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.v4.User
import com.soldavo.android.task.v2.AuthenticateTask
import com.soldavo.android.task.v2.LogoutTask
import com.soldavo.android.ui.listener.OnTitleClickedListener
import com.soldavo.android.ui8.activity.AuthenticationErrorClickListener

open class AuthenticationErrorActivity : BaseActivity(), LogoutTask.LogoutCallback {

    companion object {
        /**
         * The longest password the field accepts; the length filter set in onCreate drops any
         * further typed characters.
         */
        private const val CHAR_COUNT_PASSWORD_MAX = 40
    }

    @JvmField
    var user: User? = null
    /**
     * Assigned by onLogin and onChangeAccount before their tasks start; dismissing it before any
     * assignment throws, so results must only come from those tasks.
     */
    private lateinit var dialog: AlertDialog
    private var pendingSuccess = false
    /**
     * Holds at most one deferred error message; a newer failure while paused overwrites the older
     * one.
     */
    private var pendingFailure: String? = null

    private fun onAppVersionError(errorMessage: String) {
        dialog.dismiss()
        handleAppVersionError(errorMessage)
    }

    private fun onAuthenticationError() {
        onFailure(getString(R.string.invalid_credentials_message))
    }

    fun onChangeAccount() {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.logging_out_msg)
            setMessage(R.string.please_wait_message)
            setCancelable(false)
        }.also {
            dialog = it.show()
        }

        LogoutTask(this).execute()
    }

    /**
     * Shows the account email as the title; No just closes the dialog, and OK starts the logout.
     */
    fun onChangeAccountSelected() {
        AlertDialog.Builder(this).setTitle(user?.email).also {
            it.setMessage(R.string.confirm_logout)
            it.setNegativeButton(R.string.no_button_label, null)
            it.setPositiveButton(R.string.ok_button_label) { _, _ -> onChangeAccount() }
        }.show()
    }

    private fun onFailure(errorMessage: String) {
        // While the activity is paused the message waits for onResume, and the progress dialog
        // stays up until then.
        if (activityPaused) {
            pendingFailure = errorMessage
            return
        }
        dialog.dismiss()

        val rootView = findViewById<View>(R.id.container)
        val snackbar = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG)
        snackbar.updateMaxLinesForHoopla()
        // The OK action has no body; tapping it only dismisses the snackbar.
        snackbar.setAction(android.R.string.ok) { }
        snackbar.show()
    }

    /**
     * Hiding the keyboard is best-effort; null credentials are passed on as empty strings.
     */
    fun onLogin(email: String?, password: String?) {
        val pwField = findViewById<View>(R.id.password)
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(pwField?.windowToken, 0)
        } catch (ignored: Throwable) {
        }

        AlertDialog.Builder(this).apply {
            setTitle(R.string.signing_in_title)
            setMessage(R.string.please_wait_message)
            setCancelable(false)
        }.also {
            dialog = it.show()
        }

        AuthenticateTask(this, email.orEmpty(), password.orEmpty()).execute()
    }

    private fun onSuccess() {
        // Same deferral as onFailure: starting HomeActivity waits for onResume.
        if (activityPaused) {
            pendingSuccess = true
            return
        }

        dialog.dismiss()
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        // A parked success is replayed before a parked failure. Each is cleared before its replay,
        // so the handler, now unpaused, runs through.
        if (pendingSuccess) {
            pendingSuccess = false
            onSuccess()
        }
        pendingFailure?.let {
            pendingFailure = null
            onFailure(it)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authentication_error)
        user = frameworkService.user

        // Without a user email there is no account to re-enter a password for, so the welcome
        // screen is started and no views are wired.
        if (user == null || TextUtils.isEmpty(user?.email)) {
            startActivity(intentForWelcomeActivity(this))
            return
        }

        val passwordField = (findViewById<View>(R.id.password) as EditText)
        passwordField.apply {
            filters = arrayOf(InputFilter.LengthFilter(CHAR_COUNT_PASSWORD_MAX))
            setOnEditorActionListener(AuthenticationErrorEditorActionListener(this@AuthenticationErrorActivity, this))
        }

        (findViewById<View>(R.id.email) as TextView).text = getString(R.string.please_re_enter_the_password, user?.email)
        findViewById<View>(R.id.login).setOnClickListener(OnTitleClickedListener(this, passwordField))
        // Both buttons share one listener class and are told apart by the integer passed with it.
        findViewById<View>(R.id.change_account).setOnClickListener(AuthenticationErrorClickListener(this, 0))
        findViewById<View>(R.id.forgot_password).setOnClickListener(AuthenticationErrorClickListener(this, 1))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the whole task to the background. The event is consumed here so
            // this screen stays in place.
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called by LogoutTask when logout ends: closes the logging-out dialog and returns to the
     * welcome screen.
     */
    override fun onLogoutComplete() {
        dialog.dismiss()
        startActivity(intentForWelcomeActivity(this))
    }

    fun onResult(result: AuthenticationManager.Response) {
        // Matched by status ordinal: success, bad credentials, app version error, unknown error
        when (result.status.ordinal) {
            0 -> {
                onSuccess()
            }
            1 -> {
                onAuthenticationError()
            }
            2 -> {
                onAppVersionError(result.message)
            }
            3 -> {
                onFailure(getString(R.string.unknown_authentication_error_message))
            }
            else -> {
                // Any other ordinal shows the response's own message.
                onFailure(result.message)
            }
        }
    }
}
