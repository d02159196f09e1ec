/*
 * Shows the check-email step of the email/password flow. Inflation loads a background image into
 * the tablet backdrop and sends back and done taps to the shared callback, back to forgot-password
 * and done to login. Once the view exists, system bars are tinted around the shims and the done
 * control is announced as a button.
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
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.setAccessibilityRoleButton

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.CheckEmailView
import com.soldavo.android.ui.util.WindowUtils

class CheckEmailFragment : EmailPasswordFragment(), CheckEmailView {

    lateinit var doneBtn: TextView

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.check_email_layout, container, false)
        val tabletBg = view.findViewById<View>(R.id.tablet_bg)
        // findViewById gives null when tablet_bg is absent, and `is` is then false, so layouts
        // without an ImageView there skip the image load.
        if (tabletBg is ImageView) {
            val imageLoader = Framework.imageLoader
            imageLoader.with(view.context)
            imageLoader.load(R.drawable.content_titles_bg_v5).into(tabletBg)
        }
        view.findViewById<View>(R.id.back).setOnClickListener { callback?.onForgotPasswordSelected() }
        view.findViewById<View>(R.id.done).setOnClickListener { callback?.onNavigateToLoginView() }
        // Assigned here because onViewCreated reads doneBtn after inflation.
        doneBtn = view.findViewById(R.id.done)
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
        doneBtn.setAccessibilityRoleButton(null)
    }

    /**
     * Left empty, so the controller's back handling does nothing on this screen.
     */
    override fun onBackButtonSelected(controller: EmailPasswordController) {
    }
}
