/*
 * Shows a change-password form with a new and a confirm field, checks locally that they match, and
 * hands the reset token and both values to the callback. While the request is pending, a spinner
 * and curtain cover the form until hideWaitingCurtain removes them. inflateView loads the
 * background image, reads the token from the arguments and wires the done button. onViewCreated
 * then adjusts and tints the system bars, and the back button does nothing.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.ChangePasswordView
import com.soldavo.android.ui.util.WindowUtils

class ChangePasswordFragment : EmailPasswordFragment(), ChangePasswordView {

    /**
     * Assigned in inflateView; calling hideWaitingCurtain before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spinner: View
    lateinit var curtain: View

    override fun onBackButtonSelected(controller: EmailPasswordController) {
        // no-op
    }

    override fun hideWaitingCurtain() {
        spinner.visibility = View.GONE
        curtain.visibility = View.GONE
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.change_password_layout, container, false)

        /**
         * load the tablet background asset
         */
        val mTabletBg = v.findViewById<View>(R.id.tablet_bg)
        // The type check also skips loading when the layout has no tablet_bg view, since null is
        // not an ImageView.
        if (mTabletBg is ImageView) {
            val imageLoader = Framework.imageLoader
            val loader = imageLoader
            loader.`with`(v.context)
            loader.load(R.drawable.content_titles_bg_v5).into(mTabletBg)
        }

        // Missing arguments, a missing key or any throwable while reading all leave the token
        // empty, and the form still submits with that empty token.
        var token: String
        try {
            token = arguments?.getString("EXTRA_TOKEN") ?: ""
        } catch (t: Throwable) {
            token = ""
        }

        spinner = v.findViewById(R.id.spinner)
        curtain = v.findViewById(R.id.curtain)

        val mNewPassword = v.findViewById<TextView>(R.id.new_password)
        // Both fields are capped at 40 characters as the user types.
        mNewPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))

        val mConfirmPassword = v.findViewById<TextView>(R.id.confirm_password)
        mConfirmPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))

        val mErrorMessage = v.findViewById<TextView>(R.id.error_message)

        v.findViewById<View>(R.id.done).setOnClickListener {
            // The passwords must be non-empty and match exactly. For example, "abc" and "abc "
            // differ, so the error is shown, and two empty fields fail on the first check.
            if (mNewPassword.text.isNotEmpty() && mNewPassword.text.toString() == mConfirmPassword.text.toString()) {
                mErrorMessage.visibility = View.GONE
                // The cover is shown before the callback is invoked and stays up until
                // hideWaitingCurtain is called.
                spinner.visibility = View.VISIBLE
                curtain.visibility = View.VISIBLE
                callback?.onUpdatePasswordSelected(token,
                        mNewPassword.text.toString(), mConfirmPassword.text.toString())
            } else {
                mErrorMessage.visibility = View.VISIBLE
            }
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super, once the view and its root and shim views exist.
        WindowUtils.adjustAndTintSystemBars(
                view.findViewById(R.id.root),
                view.findViewById(R.id.status_bar_shim),
                view.findViewById(R.id.nav_bar_shim),
                activity
        )
    }

}
