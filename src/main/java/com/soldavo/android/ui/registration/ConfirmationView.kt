/*
 * Shows the last registration step from a SignUpResponse. The layout is inflated into this
 * LinearLayout, its text views are filled from the response, and the done button hands control
 * back to the adapter through onSignUpConfirmed. While the view is attached to a window it is
 * registered with the adapter's lifecycle provider, and both an activity pause and detaching call
 * the confirmation controller's onPause.
 */
package com.soldavo.android.ui.registration

import android.view.LayoutInflater
import android.view.View
import android.view.animation.LayoutAnimationController
import android.widget.LinearLayout
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.bean.SignUpResponse
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.ConfirmationAdapter
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.animation.FadeAnimation

/**
 * The adapter's context, the hosting activity, serves as this view's Context.
 */
class ConfirmationView(
    val adapter: ConfirmationAdapter,
    signUpResponse: SignUpResponse
) : LinearLayout(adapter.context), ActivityLifecycleProvider.Callback {

    init {
        val activity = adapter.context
        LayoutInflater.from(activity).inflate(R.layout.registration_confirmation, this)

        findViewById<TextView>(R.id.borrow_message).text = signUpResponse.borrowMessage
        findViewById<TextView>(R.id.kind_message).text = signUpResponse.kindMessage

        // The library message keeps the visibility the layout gives it unless supportContact is
        // non-null. In that case the contact is formatted into the string resource and the view is
        // made visible.
        signUpResponse.supportContact?.let {
            findViewById<TextView>(R.id.library_message).apply {
                text = activity.getString(R.string.registration_library_signup_message, it)
                visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.done).let {
            adapter.confirmationController
            it.setText(R.string.registration_complete_button_label)
            it.setOnClickListener {
                adapter.onSignUpConfirmed()
            }
        }

        layoutAnimation = LayoutAnimationController(FadeAnimation())
    }

    override fun onActivityPaused() {
        adapter.confirmationController.onPause()
    }

    override fun onActivityResumed() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here and unregistering in onDetachedFromWindow means pause callbacks arrive
        // only while the view is on screen.
        adapter.activityLifecycleProvider.registerActivityLifecycleCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adapter.confirmationController.onPause()
        adapter.activityLifecycleProvider.unregisterActivityLifecycleCallback()
    }
}
