/*
 * Shows the account step of sign-up: email and password fields with their confirmations, a submit
 * button, and links to the terms and privacy pages. A submit shows loading and passes the four
 * texts to the controller. The controller answers through the Callback methods, and each answer
 * re-enables the form and then forwards success to the adapter, marks a field error, or shows a
 * snackbar. Attaching to the window and each activity resume run setup, which hands this view to
 * the controller. Pausing and detaching dismiss the snackbar and pause the controller.
 */
package com.soldavo.android.ui.registration

import com.soldavo.android.util.updateMaxLinesForHoopla
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LayoutAnimationController
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.api.Plan
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.AccountInfoAdapter
import com.soldavo.android.controller.registration.AccountInfoController
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.animation.FadeAnimation
import com.soldavo.android.util.intentToOpenExternalLink

/**
 * Registration step for email and password. The adapter supplies both the view's context and the
 * controller.
 */
class AccountInfoView(val adapter: AccountInfoAdapter)
    : LinearLayout(adapter.context), AccountInfoController.Callback, ActivityLifecycleProvider.Callback
{
    // Taken from the adapter rather than created here, so all validation and sign-up work stays
    // outside this view.
    val controller: AccountInfoController = adapter.accountInfoController
    val inputMethodManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Holds the latest snackbar from onGenericError so pause and detach can dismiss it. It stays
    // null until the first error.
    var snackBar: Snackbar? = null

    val email: EditText
    val emailConfirm: EditText
    val password: EditText
    val passwordConfirm: EditText
    val progressBar: View
    val next: TextView

    init
    {
        // Inflating with this as root adds the layout's children to this LinearLayout, so the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.registration_account_info, this)

        // cache views
        this.email = findViewById<EditText>(R.id.email)
        this.emailConfirm = findViewById<EditText>(R.id.confirm_email)
        this.password = findViewById<EditText>(R.id.password)
        this.passwordConfirm = findViewById<EditText>(R.id.password_confirm)
        this.progressBar = findViewById<View>(R.id.progress_bar)
        this.next = findViewById<TextView>(R.id.next)

        // set up listeners
        // next is actually a "submit" button
        next.setOnClickListener(View.OnClickListener
        {
            showLoading()
            // The form stays disabled until a callback answers. Every result callback below calls
            // hideLoading, either directly or through onGenericError.
            controller.validateAccountInfo(email.text.toString(), emailConfirm.text.toString(), password.text.toString(), passwordConfirm.text.toString())
        })
        // links
        findViewById<View>(R.id.terms_and_conditions).setOnClickListener(View.OnClickListener
        {
            // Both links build an intent with intentToOpenExternalLink and start it from the
            // adapter's context.
            adapter.context.startActivity(intentToOpenExternalLink("https://www.soldavo.com/terms?mobile=true"))
        })
        findViewById<View>(R.id.privacy_policy).setOnClickListener(View.OnClickListener
        {
            adapter.context.startActivity(intentToOpenExternalLink("https://www.soldavo.com/privacy?mobile=true"))
        })

        // The view starts disabled and becomes usable only when a callback such as
        // onControllerReady calls hideLoading.
        showLoading()
        // Children fade in with FadeAnimation, going from alpha 0 to 1 over 800 ms.
        layoutAnimation = LayoutAnimationController(FadeAnimation())
    }

    //@formatter:off
    override fun onAccountInfoValid()                   { this.hideLoading(); adapter.onAccountInfoValidated() }
    // Errors not tied to one field go to the snackbar, and so do both mismatch errors.
    // Single-field problems set that EditText's error instead.
    override fun onAccountInfoValidationError(message: String) = this.onGenericError(message)
    // The button label and the description text come from string ids the controller returns, and
    // the form is enabled only after both are set.
    override fun onControllerReady()                    { next.text = resources.getText(controller.getAccountInfoNextButtonStringId()); (findViewById<TextView>(R.id.terms_and_conditions_description)).text = resources.getText(controller.getAccountInfoDescriptionStringId()); this.hideLoading() }
    override fun onEmailConfirmationInvalid(messageId: Int) { this.hideLoading(); emailConfirm.error = emailConfirm.resources.getString(messageId) }
    override fun onEmailMismatchError(messageId: Int)   { this.onGenericError(resources.getString(messageId)) }
    override fun onEmailInvalid(messageId: Int)         { this.hideLoading(); email.error = email.resources.getString(messageId) }
    override fun onGenericError(messageId: Int)         = this.onGenericError(resources.getString(messageId))
    override fun onPasswordConfirmationError(messageId: Int) { this.hideLoading(); passwordConfirm.error = password.resources.getString(messageId) }
    override fun onPasswordError(messageId: Int)        { this.hideLoading(); password.error = password.resources.getString(messageId) }
    override fun onPasswordMismatchError(messageId: Int) { this.onGenericError(resources.getString(messageId)) }
    // Pause and detach do the same cleanup. Otherwise an indefinite snackbar would stay until its
    // OK action is tapped.
    override fun onActivityPaused() { snackBar?.dismiss(); controller.onPause() }
    // Resume repeats setup, so controller.onResume runs on attach and again after each activity
    // resume.
    override fun onActivityResumed()                    = this.setup()
    // The view is registered for lifecycle callbacks only while it is attached, and
    // onDetachedFromWindow unregisters it.
    override fun onAttachedToWindow()                   { super.onAttachedToWindow(); setup(); adapter.activityLifecycleProvider.registerActivityLifecycleCallback(this) }
    override fun onDetachedFromWindow()                 { super.onDetachedFromWindow(); snackBar?.dismiss(); controller.onPause(); adapter.activityLifecycleProvider.unregisterActivityLifecycleCallback() }
    // Each error builds a new indefinite snackbar whose OK action dismisses it. Only the latest
    // one is kept in snackBar.
    override fun onGenericError(message: String)        { this.hideLoading(); this.snackBar = Snackbar.make(this, message, Snackbar.LENGTH_INDEFINITE); this.snackBar?.updateMaxLinesForHoopla(); this.snackBar?.setAction(R.string.ok_button_label) { this.snackBar?.dismiss() }; this.snackBar?.show() }
    override fun onSignUpSuccess()                      { this.hideLoading(); adapter.onSignUpComplete() }
    //@formatter:on

    fun setup()
    {
        // The title is set on every attach and resume, so it is restored whenever the activity
        // comes back.
        adapter.supportActionBar?.setTitle(resources.getString(R.string.sign_up_account_title))
        // Hands this view to the controller as its callback target. onActivityPaused and
        // onDetachedFromWindow balance this with controller.onPause.
        controller.onResume(this)
    }

    // Disables all four fields and replaces the submit button with the progress bar, so no second
    // submit can be tapped while one is pending.
    fun showLoading()
    {
        email.isEnabled = false
        emailConfirm.isEnabled = false
        password.isEnabled = false
        passwordConfirm.isEnabled = false
        next.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Each field's keyboard is hidden in its own try, so a failure for one field does not stop
        // the others.
        try
        {
            inputMethodManager.hideSoftInputFromWindow(email.windowToken, 0)
        }
        catch (ignore: Throwable)
        {}
        try
        {
            inputMethodManager.hideSoftInputFromWindow(emailConfirm.windowToken, 0)
        }
        catch (ignore: Throwable)
        {}
        try
        {
            inputMethodManager.hideSoftInputFromWindow(password.windowToken, 0)
        }
        catch (ignore: Throwable)
        {}
        try
        {
            inputMethodManager.hideSoftInputFromWindow(passwordConfirm.windowToken, 0)
        }
        catch (ignore: Throwable)
        {}
    }

    // Undoes showLoading, except that the keyboard is not shown again.
    fun hideLoading()
    {
        email.isEnabled = true
        emailConfirm.isEnabled = true
        password.isEnabled = true
        passwordConfirm.isEnabled = true
        next.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }
}
