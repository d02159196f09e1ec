/*
 * Confirms a found email address and offers links to log in or reset the password. inflateView
 * reads the address from the EXTRA_EMAIL argument, shows it and wires the login, forgot-password
 * and back views to the inherited callback. onViewCreated then hands the root and shim views to
 * WindowUtils, marks the two links as buttons and focuses the back view.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.FoundEmailView
import com.soldavo.android.ui.util.WindowUtils

class FoundEmailFragment : EmailPasswordFragment(), FoundEmailView {

    lateinit var loginBtn: TextView
    lateinit var forgotPassword: TextView

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.found_email_layout, container, false)

        lateinit var email: TextView
        email = view.findViewById(R.id.email)
        // A null arguments bundle, a missing key or any throw while reading all show an empty
        // string.
        val emailAddress: String = try {
            arguments?.getString("EXTRA_EMAIL") ?: ""
        } catch (e: Throwable) {
            ""
        }
        email.text = emailAddress

        (view.findViewById<View>(R.id.tablet_bg) as? ImageView)?.let {
            Framework.imageLoader
                    .with(view.context)
                    .load(R.drawable.content_titles_bg_v5)
                    .into(it)
        }
        // Each click only forwards to the callback, so it does nothing while callback is null.
        view.findViewById<View>(R.id.login).setOnClickListener {
            callback?.onNavigateToLoginView()
        }
        view.findViewById<View>(R.id.forgot_password).setOnClickListener {
            callback?.onForgotPasswordSelected()
        }
        view.findViewById<View>(R.id.back).setOnClickListener {
            callback?.onForgotEmailBackButtonSelected()
        }

        // These fields must be set here because onViewCreated reads them to assign button roles.
        loginBtn = view.findViewById(R.id.login)
        forgotPassword = view.findViewById(R.id.forgot_password)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.adjustAndTintSystemBars(
                view.findViewById(R.id.root),
                view.findViewById(R.id.status_bar_shim),
                view.findViewById(R.id.nav_bar_shim),
                view.findViewById(R.id.nav_bar_shim_side_start),
                view.findViewById(R.id.nav_bar_shim_side_end),
                activity
        )

        loginBtn.setAccessibilityRoleButton()
        forgotPassword.setAccessibilityRoleButton()

        view.findViewById<View>(R.id.back)?.apply {
            post {
                // The back view is looked up again inside the posted block, and the safe call
                // skips focus if it is gone by then.
                view.findViewById<View>(R.id.back)?.requestFocus()
            }
        }
    }

    /**
     * This is a no-op, and the back view's listener calls onForgotEmailBackButtonSelected instead.
     */
    override fun onBackButtonSelected(controller: EmailPasswordController) {
        // Intentionally ignored.
    }
}
