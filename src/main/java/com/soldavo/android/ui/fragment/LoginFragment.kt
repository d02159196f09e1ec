/*
 * Builds the login screen and hands the user's input to the callback. inflateView inflates the
 * layout, binds the views, wires the buttons to callback events and tints the background image.
 * onViewCreated then restores the saved email, sets the system bar look, sizes the scroller and
 * adjusts what TalkBack announces. login hides the keyboard, shows a waiting curtain with a
 * spinner and passes the email and password on. hideWaitingCurtain or onNetworkError take the
 * curtain down again, and the typed email is kept across recreation under a companion key.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.NestedScrollView

import com.google.android.material.textfield.TextInputLayout
import com.soldavo.android.R
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.setAccessibilityRoleButton

import androidx.core.graphics.BlendModeCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.ui.util.isTalkBackOn
import com.soldavo.android.ui.util.applyImeToScroller
import com.soldavo.android.ui.util.showHooplaDialog
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.LoginView
import com.soldavo.android.ui.util.WindowUtils
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat

class LoginFragment : EmailPasswordFragment(), LoginView {

    /**
     * These are assigned in inflateView, and onViewCreated and login read them, so inflateView
     * must run first or any access throws UninitializedPropertyAccessException.
     */
    lateinit var email: EditText
    lateinit var password: EditText
    lateinit var curtain: View
    lateinit var spinner: View
    lateinit var scrollView: NestedScrollView

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State can be saved before the view has been inflated, so the check stops an
        // uninitialized email from throwing.
        if (::email.isInitialized) {
            outState.putString(
                EXTRA_SAVED_EMAIL_STATE,
                email.text.toString()
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the email is put back here, and a missing key gives an empty string.
        if (savedInstanceState != null) {
            email.setText(savedInstanceState.getString(EXTRA_SAVED_EMAIL_STATE, ""))
        }

        // Setting both flags to false asks for light system bar icons, which suit a dark
        // background.
        activity?.window?.let { window ->
            WindowInsetsControllerCompat(window, window.decorView).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }

        // The steps below call requireContext and the activity, so they stop once the fragment is
        // detached.
        if (!isAdded) {
            return
        }

        WindowUtils.adjustAndTintSystemBars(
            view.findViewById(R.id.root),
            view.findViewById(R.id.status_bar_shim),
            view.findViewById(R.id.nav_bar_shim),
            view.findViewById(R.id.nav_bar_shim_side_start),
            view.findViewById(R.id.nav_bar_shim_side_end),
            activity
        )

        // Only smaller than large screens adjust the scroller; with TalkBack on the IME insets are applied too
        if ((requireContext().resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Both branches fill the viewport, and only the TalkBack branch also routes IME insets
            // to the scroller.
            if (requireContext().isTalkBackOn()) {
                applyImeToScroller(scrollView)
                scrollView.isFillViewport = true
            } else {
                scrollView.isFillViewport = true
            }
        }

        // While the field is empty, TalkBack announces the empty-email error string in place of the field's own text.
        ViewCompat.setAccessibilityDelegate(email, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // isNullOrEmpty covers both a null and a zero-length Editable.
                if (email.text.isNullOrEmpty()) {
                    info.setText(getString(R.string.empty_email_address_error))
                }
            }
        })
        ViewCompat.setAccessibilityDelegate(password, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Hint and content description are cleared so that only the text set below is read
                // out.
                info.setHintText(null)
                info.setContentDescription(null)
                info.setText(getString(R.string.empty_password_error))
            }
        })
        // The layout's own hint is cleared so TalkBack does not read it alongside the field.
        ViewCompat.setAccessibilityDelegate(passwordTIL, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setHintText(null)
            }
        })

        logInButton.setAccessibilityRoleButton(null)
        forgotEmailButton.setAccessibilityRoleButton(null)
        forgotPasswordButton.setAccessibilityRoleButton(null)
        signUp.setAccessibilityRoleButton(null)
    }

    lateinit var passwordTIL: TextInputLayout
    lateinit var logInButton: TextView
    lateinit var forgotEmailButton: TextView
    lateinit var forgotPasswordButton: TextView
    lateinit var signUp: TextView

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.login_layout, container, false).also { view ->
            email = view.findViewById(R.id.email)
            // LengthFilter cuts off any typed or pasted input after 40 characters.
            password = view.findViewById<EditText>(R.id.password).also { editText ->
                editText.filters = arrayOf(InputFilter.LengthFilter(40))
            }
            curtain = view.findViewById(R.id.curtain)
            spinner = view.findViewById(R.id.progress)
            scrollView = view.findViewById(R.id.login_layout_nsv)
            passwordTIL = view.findViewById(R.id.password_layout)

            logInButton = view.findViewById(R.id.login)
            forgotEmailButton = view.findViewById(R.id.forgot_email)
            forgotPasswordButton = view.findViewById(R.id.forgot_password)
            signUp = view.findViewById(R.id.sign_up)

            // Login runs only on the Done action, and returning false lets the default editor
            // action still happen.
            password.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login()
                }

                false
            }

            view.findViewById<View>(R.id.back).setOnClickListener {
                // Back finishes the whole hosting activity, not just this fragment.
                activity?.finish()
            }

            // The ids looked up here are the same views already bound to the button fields above.
            view.findViewById<View>(R.id.forgot_email).setOnClickListener {
                callback?.onForgotEmailSelected()
            }

            view.findViewById<View>(R.id.forgot_password).setOnClickListener {
                callback?.onForgotPasswordSelected()
            }

            view.findViewById<View>(R.id.sign_up).setOnClickListener {
                callback?.onSignUpSelected()
            }

            view.findViewById<View>(R.id.login).setOnClickListener {
                login()
            }

            // SRC_ATOP draws the curtain color over the image only where the image has pixels, so
            // transparent areas stay clear.
            val color = ContextCompat.getColor(layoutInflater.context, R.color.waiting_curtain_bg)
            view.findViewById<ImageView>(R.id.bg).also { imageView ->
                imageView.setColorFilter(createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP))
                Framework.imageLoader.with(view.context).load(R.drawable.content_titles_bg_v5)
                    .into(imageView)
            }

            // This fires during inflation, before onViewCreated has run.
            callback?.onPageLoaded()
        }

    private fun login() {
        val inputMethodManager = email.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden for the windows of both fields, and any failure is swallowed so
        // that login always goes ahead.
        try {
            inputMethodManager.hideSoftInputFromWindow(email.windowToken, 0)
        } catch (ignore: Exception) {
        }
        try {
            inputMethodManager.hideSoftInputFromWindow(password.windowToken, 0)
        } catch (ignore: Exception) {
        }
        // The curtain and spinner stay visible until hideWaitingCurtain is called, for example by
        // onNetworkError.
        spinner.visibility = View.VISIBLE
        curtain.visibility = View.VISIBLE
        // The raw text of both fields is passed as typed, with no trimming or empty check at this
        // point.
        callback?.onLoginButtonSelected(email.text.toString(), password.text.toString())
    }

    /**
     * This is internal so that code elsewhere in the module can lift the curtain once login has
     * been handled.
     */
    internal fun hideWaitingCurtain() {
        spinner.visibility = View.GONE
        curtain.visibility = View.GONE
    }

    override fun onNetworkError() {
        // The curtain comes down before the dialog is shown, so the spinner is not left running
        // behind it.
        hideWaitingCurtain()
        val errorMessage = getString(R.string.network_unreachable_msg)
        // The dialog has no title and a single OK button.
        showHooplaDialog(null, errorMessage, getString(R.string.ok_button_label), 1005)
    }

    override fun onBackButtonSelected(controller: EmailPasswordController) {
    }

    companion object {
        private const val EXTRA_SAVED_EMAIL_STATE = "EXTRA_SAVED_EMAIL_STATE"
    }

}
