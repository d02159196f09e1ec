/*
 * Collects the account email, password, opt-in choices and terms-of-use acceptance for a selected
 * library, and passes them to the registration callback as a sign-up request. inflateView binds
 * the views. onViewCreated then restores the typed email, sets the opt-ins from the library's
 * country, wires the listeners and collects the terms view model's state. Each terms state shows a
 * toast or the terms bottom sheet. The sheet's buttons are RegistrationSignUpFragmentAction
 * objects that write back into this fragment's view model, callback and sheet fields. onResume
 * asks for the terms while they are unaccepted, and onPause closes both sheets.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.soldavo.android.R
import com.soldavo.android.bean.Country
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.feature.termsofuse.DeclineConfirmationBottomSheetDialog
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.util.setAccessibilityRoleButton

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.ui.util.showHooplaDialog
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.feature.termsofuse.TermsOfUseUiState
import com.soldavo.android.feature.termsofuse.TermsOfUseViewModel
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.registration.RegistrationSignUpView
import com.soldavo.android.ui.util.WindowUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegistrationSignUpFragment : RegistrationFragment(), RegistrationSignUpView {

    /**
     * Shared with RegistrationSignUpFragmentAction, which sets isTermsAccepted and the state
     * directly; isTermsAccepted and docId go into the sign-up request.
     */
    val termsViewModel: TermsOfUseViewModel by viewModel()

    /**
     * Replaced in onViewCreated by the fragment argument when one is present; while it is null the
     * submit button does nothing and both opt-ins stay hidden.
     */
    var library: UILibrary? = null

    /**
     * These are bound in inflateView, and onViewCreated and every listener read them, so none may
     * be touched before inflation.
     */
    lateinit var email: TextView
    lateinit var password: TextView
    lateinit var emailOptIn: CheckBox
    lateinit var pushOptIn: CheckBox
    lateinit var curtain: View
    lateinit var spinner: View
    lateinit var submitBtn: BoldTextView

    /**
     * These stay null until first shown and keep their instances afterwards, so onPause and the
     * action class can dismiss them and the terms sheet is reused.
     */
    var termsOfUseBottomSheet: TermsOfUseBottomSheetDialog? = null
    var declineConfirmationBottomSheet: DeclineConfirmationBottomSheetDialog? = null

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.registration_sign_up, container, false)
        val imageView = view.findViewById<View>(R.id.registration_tablet_bg)
        // findViewById gives null for a missing view, and `is` is false for null and for other
        // view types, so those layouts skip the image load.
        if (imageView is ImageView) {
            Framework.imageLoader.with(context).load(R.drawable.content_titles_bg_v5).into(imageView)
        }
        email = view.findViewById(R.id.email)
        password = view.findViewById<EditText>(R.id.password).apply {
            // The length filter replaces any filters from the layout and stops input at 40
            // characters.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        }
        emailOptIn = view.findViewById(R.id.email_opt_in)
        pushOptIn = view.findViewById(R.id.push_opt_in)
        curtain = view.findViewById(R.id.curtain)
        spinner = view.findViewById(R.id.progress)
        submitBtn = view.findViewById(R.id.next)

        // This runs on every inflation, so a recreated view reports the screen again.
        callback?.onRegistrationSignUpDisplayed()

        return view
    }

    /**
     * The controller must be a RegistrationControllerImpl, or the cast throws; the back press is
     * logged against the account-info view.
     */
    override fun onBackButtonSelected(controller: RegistrationController) {
        (controller as RegistrationControllerImpl).businessAnalyticsService
                .onBackButtonSelected(BusinessAnalyticsViewName.REGISTRATION_ACCOUNT_INFO)
    }

    override fun onError(message: String) {
        // skip UI work while the fragment isn't visible
        if (!isVisible) {
            return
        }

        // This removes the overlay that the submit button raised, so the form can be used again
        // before the OK dialog shows the message.
        hideWaitingCurtain()
        showHooplaDialog(null, message, getString(R.string.ok_button_label))
    }

    override fun onPause() {
        super.onPause()

        // The fields keep their instances, so the next ShowTerms reuses the same terms sheet.
        termsOfUseBottomSheet?.dismiss()
        declineConfirmationBottomSheet?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // After acceptance the view model's flag skips the reload on later resumes; with the
        // feature flag off, terms are never requested here.
        if (Framework.instance.featureFlagService.isTermsRegistrationEnabled() && !termsViewModel.isTermsAccepted) {
            termsViewModel.loadTerms()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State can be saved before inflateView has run, and reading the lateinit field then would
        // throw.
        if (::email.isInitialized) {
            outState.putString(EXTRA_SAVED_EMAIL_STATE, email.text.toString())
        }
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

        // A missing argument or one of another type casts to null, which keeps the current field
        // value.
        library = fragmentArguments.getSerializable("KEY_SELECTED_LIBRARY") as? UILibrary ?: library

        // Collection is tied to the view's scope and is suspended whenever the fragment drops
        // below STARTED, so no toast or sheet shows while it is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            termsViewModel.uiState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { uiState ->
                    when (uiState) {
                        is TermsOfUseUiState.Accepted -> {
                            showToast(getString(R.string.terms_of_use_acceptance_label))
                            // dismissAllowingStateLoss does not throw when the state has already
                            // been saved, as a plain dismiss can.
                            if (isAdded) {
                                termsOfUseBottomSheet?.dismissAllowingStateLoss()
                            }
                        }
                        is TermsOfUseUiState.Error -> {
                            // A failed load carries no message of its own, so the generic error
                            // is shown.
                            showToast(getString(R.string.generic_error))
                        }
                        is TermsOfUseUiState.ShowTerms -> {
                            // Without a host, childFragmentManager cannot show the sheet, so this
                            // state is dropped.
                            if (!isAdded) {
                                return@collect
                            }
                            // One sheet instance is reused across ShowTerms states. Action 1
                            // (decline) opens the decline confirmation, and action 0 accepts.
                            val bottomSheet = termsOfUseBottomSheet ?: TermsOfUseBottomSheetDialog().apply {
                                onDeclineClicked = RegistrationSignUpFragmentAction(this@RegistrationSignUpFragment, 1)
                                onAcceptClicked = RegistrationSignUpFragmentAction(this@RegistrationSignUpFragment, 0)
                                // The sheet stays open under the decline confirmation; only a
                                // final decline (action 3) closes it.
                                dismissOnDeclineClick = false
                                deviceConfiguration = Framework.deviceConfiguration
                            }.also {
                                termsOfUseBottomSheet = it
                            }
                            // Close any earlier showing first, so the same instance is not shown
                            // twice when ShowTerms arrives again. The sheet loads and shows the
                            // document itself, through its own view model.
                            dismissDialogFragment(bottomSheet)
                            showDialogFragment(
                                bottomSheet,
                                TermsOfUseBottomSheetDialog::class.java.name
                            )
                            // The terms screen view was logged by the view model when the
                            // document loaded.
                        }
                        is TermsOfUseUiState.Loading -> {
                            // Loading only shows a toast; the spinner and curtain are left as they
                            // are.
                            showToast(getString(R.string.terms_of_use_loading_label))
                        }
                        is TermsOfUseUiState.Idle -> Unit
                    }
                }
        }

        if (savedInstanceState != null) {
            // This restores the email typed before recreation; a missing key gives empty text.
            email?.text = savedInstanceState.getString(EXTRA_SAVED_EMAIL_STATE, "")
        }

        // US libraries hide the opt-ins and default them to checked
        emailOptIn.apply {
            // For a US library the box is hidden and checked, for another country it is visible
            // and keeps its checked state, and with no library it is hidden and unchanged.
            visibility = if (library != null && library!!.country != Country.US) View.VISIBLE else View.GONE
            // The OR never unchecks a box that is already checked; a US library forces it to true.
            isChecked = isChecked || library?.country == Country.US
        }

        pushOptIn.apply {
            // This follows the same country rule as the email opt-in above.
            visibility = if (library != null && library!!.country != Country.US) View.VISIBLE else View.GONE
            isChecked = isChecked || library?.country == Country.US
        }

        view.findViewById<View>(R.id.back).setOnClickListener {
            this.callback?.onSignUpBackButtonSelected()
        }

        view.findViewById<View>(R.id.next).setOnClickListener {
            // With no library or no callback the tap does nothing, and no overlay appears.
            library?.also { selectedLibrary ->
                callback?.also { callback ->
                    spinner.visibility = View.VISIBLE
                    curtain.visibility = View.VISIBLE

                    // The terms flag and docId are sent as they stand, so a request can go out
                    // with the terms not accepted.
                    callback.onRequestSignUp(
                        selectedLibrary,
                        email.text.toString(),
                        password.text.toString(),
                        emailOptIn.isChecked,
                        pushOptIn.isChecked,
                        termsViewModel.isTermsAccepted,
                        termsViewModel.docId
                    )
                }
            }
        }

        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Any validation error on the field clears on the first edit.
                email.error = null
            }
        })
        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Editing the password clears its error in the same way.
                password.error = null
            }
        })

        ViewCompat.setAccessibilityDelegate(email, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // When the field is empty, screen readers hear the empty-email error; otherwise
                // the node keeps its text.
                if (email.text.isNullOrEmpty()) {
                    info.text = getString(R.string.empty_email_address_error)
                }
            }
        })

        ViewCompat.setAccessibilityDelegate(password, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // This replaces the node's text every time, whatever was typed, with the
                // empty-password error followed by the password hint.
                info.text = getString(R.string.empty_password_error) + ". " +
                    getString(R.string.password_hint_message)
            }
        })
        // The submit text view is announced as a button.
        submitBtn.setAccessibilityRoleButton(null)
    }

    /**
     * onError calls this, and its internal visibility lets other module code clear the overlay
     * too.
     */
    internal fun hideWaitingCurtain() {
        spinner.visibility = View.GONE
        curtain.visibility = View.GONE
    }

    /**
     * requireContext throws if the fragment is detached when a state arrives.
     */
    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Closes the dialog if it is showing. A dialog that was never shown is left alone.
     */
    private fun dismissDialogFragment(dialog: DialogFragment) {
        // isAdded is false for a sheet that was never shown or was already dismissed, so only a
        // showing sheet is closed.
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }

    private fun showDialogFragment(dialog: DialogFragment, tag: String) {
        // Sheets go on the child manager, so they belong to this fragment and the action class can
        // reach them through it.
        dialog.show(childFragmentManager, tag)
    }

    companion object {

        /**
         * This Bundle key for the typed email is written in onSaveInstanceState and read in
         * onViewCreated.
         */
        private const val EXTRA_SAVED_EMAIL_STATE = "EXTRA_SAVED_EMAIL_STATE"
    }
}
