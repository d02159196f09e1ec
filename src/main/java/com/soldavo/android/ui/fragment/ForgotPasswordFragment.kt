/*
 * Shows the password-reset screen: the user types an email, and a valid address is passed to the
 * callback's onResetPasswordSelected while an invalid one raises a dialog. inflateView builds the
 * layout, stores the widgets in lateinit fields and wires the back, reset and remember buttons.
 * onViewCreated then restores the typed email, focuses the back view, tints the system bar icons
 * and sizes the shim views from window insets. The typed email survives recreation through the
 * EXTRA_SAVED_EMAIL_STATE bundle key. Navigation goes through the inherited nullable callback, so
 * those calls are skipped while it is null.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.ui.util.showHooplaDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.R
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.EmailValidator
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.ForgotPasswordView

class ForgotPasswordFragment : EmailPasswordFragment(), ForgotPasswordView {

    lateinit var emailTextView: EditText
    lateinit var rememberButton: TextView
    lateinit var resetPasswordButton: TextView
    /**
     * Shown together with curtain once a valid email is submitted; nothing in this class hides
     * them again.
     */
    lateinit var spinner: View
    lateinit var curtain: View

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.forgot_password_layout, container, false)

        curtain = view.findViewById(R.id.curtain)
        spinner = view.findViewById(R.id.progress)
        (view.findViewById<View>(R.id.tablet_bg) as? ImageView)?.let {
            Framework.imageLoader
                .with(view.context)
                .load(R.drawable.content_titles_bg_v5)
                .into(it)
        }
        emailTextView = view.findViewById(R.id.email_address)
        resetPasswordButton = view.findViewById(R.id.reset_password_button)
        resetPasswordButton.setAccessibilityRoleButton()
        rememberButton = view.findViewById(R.id.remember_button)
        rememberButton.setAccessibilityRoleButton()

        // When this activity is the task root, the callback is asked to show the login view rather
        // than letting the back press act on the task's only activity.
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            if (activity?.isTaskRoot == true) {
                callback?.onNavigateToLoginView()
            } else {
                activity?.onBackPressed()
            }
        }
        view.findViewById<View>(R.id.reset_password_button).setOnClickListener {
            // Only a validated address reaches the callback. The field is read again for the call,
            // so the same text is checked and sent.
            if (EmailValidator.EMAIL_VALIDATOR.isValid(emailTextView.text.toString())) {
                spinner.visibility = View.VISIBLE
                curtain.visibility = View.VISIBLE
                callback?.onResetPasswordSelected(emailTextView.text.toString())
            } else {
                // Invalid input leaves spinner and curtain as they were and only shows the dialog.
                this@ForgotPasswordFragment.showHooplaDialog(
                        title = null,
                        body = getString(R.string.enter_valid_email),
                        positiveButtonCaption = getString(R.string.ok_button_label),
                        requestCode = 1005
                )
            }
        }
        view.findViewById<View>(R.id.remember_button).setOnClickListener {
            callback?.onForgotEmailSelected()
        }
        view.findViewById<View>(R.id.header).setAccessibilityHeadingRole()
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState can run before inflateView has assigned the field, and reading an
        // unassigned lateinit would throw.
        if (this::emailTextView.isInitialized) {
            emailTextView.text?.toString()?.let {
                outState.putString("EXTRA_SAVED_EMAIL_STATE", it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This relies on inflateView having set emailTextView before onViewCreated, and it
        // overwrites whatever the field held with the saved text.
        savedInstanceState?.getString("EXTRA_SAVED_EMAIL_STATE")?.let {
            emailTextView.setText(it)
        }
        view.findViewById<View>(R.id.back)?.apply {
            // Posting defers the focus request until the view has been attached and laid out.
            post {
                requestFocus()
            }
        }

        val root: View = view.findViewById(R.id.root)
        val statusBarShim: View? = view.findViewById(R.id.status_bar_shim)
        val navBarShim: View? = view.findViewById(R.id.nav_bar_shim)
        val navBarShimSideStart: View? = view.findViewById(R.id.nav_bar_shim_side_start)
        val navBarShimSideEnd: View? = view.findViewById(R.id.nav_bar_shim_side_end)
        activity?.window?.let {
            // Light bar appearance means dark icons, so they are used only when the device is not
            // in dark mode.
            val isDark = Framework.deviceConfiguration.isDeviceInDarkMode()
            WindowInsetsControllerCompat(it, it.decorView).apply {
                isAppearanceLightStatusBars = !isDark
                isAppearanceLightNavigationBars = !isDark
            }
        }
        // The layout's declared height becomes a floor. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative, so they clamp to 0.
        val minimumNavBarHeight = (navBarShim?.layoutParams?.height ?: 0).let {
            if (it > 0) it else 0
        }
        // Size the shims to the system bars and the keyboard
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            statusBarShim?.layoutParams?.let {
                it.height = bars.top
                // Only reassigning layoutParams triggers a relayout, because changing the height
                // in place does not.
                statusBarShim.layoutParams = it
            }
            navBarShim?.layoutParams?.let {
                // The keyboard inset wins when it is open. For example, with bars.bottom 48,
                // ime.bottom 700 and a floor of 0, the shim becomes 700 tall.
                it.height = maxOf(bars.bottom, ime.bottom, minimumNavBarHeight)
                navBarShim.layoutParams = it
            }
            navBarShimSideStart?.layoutParams?.let {
                it.width = bars.left
                navBarShimSideStart.layoutParams = it
            }
            navBarShimSideEnd?.layoutParams?.let {
                it.width = bars.right
                navBarShimSideEnd.layoutParams = it
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // requestApplyInsets has no effect on a detached view, so the request waits for
        // attachment. The listener removes itself so it fires once.
        if (root.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(root)
        } else {
            root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }

        ViewCompat.setAccessibilityDelegate(emailTextView, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // This copies the field's hint into the accessibility node, so services get it as
                // hint text.
                info.hintText = emailTextView.hint
            }
        })
        resetPasswordButton.setAccessibilityRoleButton()
        rememberButton.setAccessibilityRoleButton()
    }

    /**
     * This is a no-op, and back navigation here comes only from the back view's click listener.
     */
    override fun onBackButtonSelected(controller: EmailPasswordController) {
        // Intentionally ignored.
    }
}
