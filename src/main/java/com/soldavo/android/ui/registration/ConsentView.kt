/*
 * Lets the user choose email and push consent during registration and sends the choice to a
 * ConsentController, showing a progress bar while the request runs. The view acts as the
 * controller's callback: consent and sign-up results hide the progress bar and advance the
 * adapter, and errors appear in an indefinite Snackbar. setup runs on attach and on every activity
 * resume, and it hands the view to the controller through onResume. An activity pause or detaching
 * dismisses any Snackbar and calls the controller's onPause.
 */
package com.soldavo.android.ui.registration

import com.soldavo.android.util.updateMaxLinesForHoopla
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LayoutAnimationController
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.amplitude.api.Plan
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.ConsentAdapter
import com.soldavo.android.controller.registration.ConsentController
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.animation.FadeAnimation

/**
 * The adapter must also be a RegistrationActivity, because it is cast to one to serve as the
 * Context. Any other adapter makes construction throw ClassCastException.
 */
class ConsentView(var adapter: ConsentAdapter) : LinearLayout(adapter as RegistrationActivity) , ConsentController.Callback, ActivityLifecycleProvider.Callback {

    private val controller: ConsentController = adapter.consentController

    private val progressBar: View
    private val next: TextView
    private var snackBar: Snackbar? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.registration_consent, this)

        val consentEmail: CheckBox = findViewById(R.id.consent_email)
        val consentPush: CheckBox = findViewById(R.id.consent_push)
        // Both boxes start checked only when the controller reports a US library, and start
        // unchecked otherwise.
        consentEmail.isChecked = controller.isUSLibrary
        consentPush.isChecked = controller.isUSLibrary

        progressBar = findViewById(R.id.progress_bar)

        next = findViewById(R.id.next)
        next.setOnClickListener {
            // The button stays hidden and the progress bar shown until a controller callback calls
            // hideLoading.
            next.visibility = View.GONE
            progressBar.visibility = View.VISIBLE

            controller.updateConsent(consentEmail.isChecked, consentPush.isChecked)
        }

        layoutAnimation = LayoutAnimationController(FadeAnimation())
    }

    override fun onConsentUpdated() {
        hideLoading()
        adapter.onConsentSelected()
    }

    /**
     * The error argument is not used here, so the flow advances exactly as it does in
     * onConsentUpdated.
     */
    override fun onConsentUpdateFailed(error: String) {
        hideLoading()
        adapter.onConsentSelected()
    }

    override fun onSignUpSuccess() {
        hideLoading()
        adapter.onSignUpComplete()
    }

    fun setup() {
        adapter.supportActionBar?.title =
            resources.getString(R.string.registration_consent_header)

        controller.onResume(this)

        // The label is read from the controller on every setup, so it can differ between resumes.
        next.text = resources.getText(controller.consentNextButtonStringId)
    }

    fun hideLoading() {
        next.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun onError(error: Int) {
        onError(resources.getString(error))
    }

    override fun onError(errorMessage: String) {
        hideLoading()

        val bar = Snackbar.make(
            this,
            errorMessage,
            Snackbar.LENGTH_INDEFINITE
        )
        // The bar is kept in a field so onActivityPaused and onDetachedFromWindow can dismiss it.
        // Because it is indefinite, it otherwise stays until OK is pressed.
        snackBar = bar
        bar.updateMaxLinesForHoopla()
        snackBar?.setAction(R.string.ok_button_label) {
            snackBar?.dismiss()
        }
        snackBar?.show()
    }

    override fun onActivityPaused() {
        snackBar?.dismiss()

        controller.onPause()
    }

    override fun onActivityResumed() {
        setup()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setup()
        adapter.activityLifecycleProvider.registerActivityLifecycleCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        snackBar?.dismiss()

        controller.onPause()
        adapter.activityLifecycleProvider.unregisterActivityLifecycleCallback()
    }
}
