/*
 * Runs the registration step where the user links an account to a chosen library, either with a
 * card number and optional PIN or, for libraries that allow it, provisionally with first and last
 * name plus the device location. inflateView binds the views, and onViewCreated restores the
 * library and input type from the arguments bundle and wires the buttons. Each onResume lays out
 * the form for the library and attaches the checkbox listeners, and onPause removes them. The next
 * button shows a waiting curtain. Every view callback, error, location or success outcome later
 * hides it again. The selected library, second-field input type and consent choice are kept in the
 * arguments so they survive fragment recreation.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.ui.util.showHooplaDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.soldavo.android.R
import com.soldavo.android.bean.Country
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.setAccessibilityRoleLink

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.registration.RegistrationCallback
import com.soldavo.android.ui.registration.RegistrationConnectLibraryView
import com.soldavo.android.ui.util.WindowUtils

/**
 * Acts as the registration view for this step and as the location adapter's callback, so
 * permission, GPS and location results arrive through the overrides further down.
 */
class RegistrationConnectToLibraryFragment :
    RegistrationFragment(),
    RegistrationConnectLibraryView,
    LocationAdapter.Callback {

    /**
     * Selected library, set by onLibrary or restored from arguments; while null, next reports a
     * generic error instead of connecting.
     */
    private var library: UILibrary? = null
    private var input1Label: TextView? = null
    private var input2Label: TextView? = null
    /**
     * input1 holds the card number or the first name, and input2 the PIN or the last name,
     * depending on the provisional checkbox.
     */
    var input1: EditText? = null
    var input2: EditText? = null
    var provisionalCheckBox: CheckBox? = null
    private var ilsConsentCheckBox: CheckBox? = null
    private var requestLibraryCard: View? = null
    private var progress: View? = null
    private var nextButton: View? = null
    /**
     * Shown together with progress while a connect or location request runs, so the form cannot be
     * used twice.
     */
    private var curtain: View? = null

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.registration_connect_to_library, container, false)

        val imageView = view.findViewById<View>(R.id.registration_tablet_bg)
        // The `is` check also fails when the view is missing, so the background image only loads
        // when the layout has an ImageView with this id.
        if (imageView is ImageView) {
            val imageLoader: BaseImageLoader = Framework.imageLoader
            imageLoader.with(context)
            imageLoader.load(R.drawable.content_titles_bg_v5).into(imageView)
        }

        input1 = view.findViewById(R.id.input_1)
        input2 = view.findViewById(R.id.input_2)
        input1Label = view.findViewById(R.id.input_1_label)
        input2Label = view.findViewById(R.id.input_2_label)
        provisionalCheckBox = view.findViewById(R.id.provisional)
        ilsConsentCheckBox = view.findViewById(R.id.consent)
        requestLibraryCard = view.findViewById(R.id.get_library_card)
        progress = view.findViewById(R.id.progress)
        nextButton = view.findViewById(R.id.next)
        curtain = view.findViewById(R.id.curtain)
        // Notifies the callback as soon as the view exists, before any listener is wired.
        callback?.onRegistrationConnectToLibraryDisplayed()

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

        // Brings back the library stored by onLibrary after recreation; a value of another type
        // leaves the field unchanged.
        arguments?.getSerializable(KEY_SELECTED_LIBRARY)
            ?.let { it as? UILibrary }
            ?.let { library = it }

        // -1 means the provisional listener never saved a type. In that case the type is derived
        // from the checkbox: unchecked gives masked PIN text. Otherwise the saved type is
        // reapplied so masking matches the mode.
        val inputType: Int = arguments?.getInt(KEY_INPUT_TYPE, -1) ?: -1
        if (inputType == -1) {
            with(provisionalCheckBox) {
                input2?.inputType = getUpdatedInputType(this?.isChecked ?: false)
            }
        } else {
            input2?.inputType = inputType
        }

        with(view.findViewById<View>(R.id.back)) {
            setOnClickListener { callback?.onConnectToLibraryBackButtonSelected() }
            // Posted so focus is requested after the view is attached and laid out.
            post { requestFocus() }
        }

        view.findViewById<View>(R.id.get_library_card).setOnClickListener {
            library?.let { callback?.onRequestLibraryCard(it) }
        }

        nextButton?.setOnClickListener {
            // The curtain goes up before both branches, so every path must end in a callback that
            // calls hideWaitingCurtain.
            displayWaitingCurtain()

            // In provisional mode nothing is submitted yet; onLocationFound sends the names once a
            // location arrives.
            if (provisionalCheckBox?.isChecked == true) {
                requestLocation()
            } else {
                val library: UILibrary? = this.library
                // Values are passed as typed; no emptiness check happens here, and the onEmpty
                // overrides below only display errors reported to this view.
                val card: String = input1?.text.toString()
                val pin: String = input2?.text.toString()
                val isChecked: Boolean = ilsConsentCheckBox?.isChecked == true
                val callback: RegistrationCallback? = this.callback
                if (library != null && callback != null) {
                    callback.onConnectWithLibrary(
                        library,
                        card,
                        pin,
                        isChecked
                    )
                } else {
                    onError(getString(R.string.generic_error))
                }
            }
        }

        if ((resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            val stepCounterTextView = view.findViewById<RegularTextView>(R.id.step_count)
            stepCounterTextView.contentDescription = stepCounterTextView.resources.getString(R.string.step_count_3_of_4)
        }

        this.createTalkBackFeatures()

        // Runs after createTalkBackFeatures, so this delegate replaces the TalkBackDelegate
        // installed on input1 there, because a view keeps only one accessibility delegate.
        input1?.let { input1 ->
            enableSpelledLibraryCard(input1)
        }

        val rootView: View = view.findViewById(R.id.root)
        val bottomView: View = view.findViewById(R.id.nav_bar_shim)
        // Captured once so each insets pass sets base plus keyboard rather than adding up. For
        // example, a 48px shim with an 800px keyboard becomes 848px, then returns to 48px when the
        // keyboard closes.
        val initialBottomHeight: Int = bottomView.layoutParams.height
        // Grows the navigation bar shim by the keyboard height so the inputs stay reachable
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            val imeHeight: Int = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            bottomView.layoutParams.height = initialBottomHeight + imeHeight
            bottomView.requestLayout()
            insets
        }
        // Posted request forces a first insets pass once the root is attached, so the shim is
        // correct before any keyboard change.
        bottomView.post { ViewCompat.requestApplyInsets(rootView) }
    }

    /**
     * Called from onResume with the current checkbox state. It sets labels and hints for either
     * card/PIN or name mode, shows or hides the second field and the card link, and applies the
     * consent default for the library's country.
     */
    private fun configureUI(view: View, library: UILibrary) {
        if (!library.registrationMessage.isNullOrBlank()) {
            val introTextView: TextView = view.findViewById(R.id.intro)
            introTextView.text = library.registrationMessage
            introTextView.movementMethod = ScrollingMovementMethod()
        }
        val provisional: Boolean = provisionalCheckBox?.isChecked ?: false

        val input1LabelTextRes: Int = if (provisional) {
            R.string.hint_first_name
        } else {
            R.string.library_card_num_hint
        }
        val input2LabelTextRes: Int = if (provisional) {
            R.string.hint_last_name
        } else {
            R.string.library_card_pin_hint
        }
        val input1HintTextRes: Int = if (provisional) {
            R.string.hint_first_name
        } else {
            R.string.hint_library_card
        }
        val input2HintTextRes: Int = if (provisional) {
            R.string.hint_last_name
        } else {
            R.string.hint_library_pin
        }

        // Computed once and applied to both the second label and the second field so they always
        // show or hide together.
        val visibility: Int = secondInputVisibility(library, provisional)

        input1Label?.text = getString(input1LabelTextRes)
        with(input1) {
            this?.hint = getString(input1HintTextRes)
            this?.imeOptions = this@RegistrationConnectToLibraryFragment.firstInputIMEOptions(
                library,
                provisional
            )
        }

        with(input2Label) {
            this?.visibility = visibility
            this?.text = getString(input2LabelTextRes)
        }
        with(input2) {
            this?.visibility = visibility
            this?.hint = getString(input2HintTextRes)
        }

        input2Label?.text = getString(input2LabelTextRes)
        input2?.visibility = visibility
        input2?.hint = getString(input2HintTextRes)
        input1?.imeOptions = firstInputIMEOptions(library, provisional)
        requestLibraryCard?.visibility =
            if (!library.libraryCardUrl.isNullOrBlank() && !provisional) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requestLibraryCard?.let {
            it.setAccessibilityRoleLink()
        }
        // Only ever made visible here, so for non-provisional libraries the checkbox keeps its
        // layout visibility.
        if (library.provisional) {
            provisionalCheckBox?.visibility = View.VISIBLE
        }
        // A saved consent choice wins. Without one, US libraries default to consent with the box
        // hidden, and every other country starts unchecked with the box shown.
        when (library.country) {
            Country.US -> {
                with(ilsConsentCheckBox) {
                    this?.isChecked = fragmentArguments.getBoolean(KEY_ILS_CONSENT, true)
                    this?.visibility = View.GONE
                }
            }
            else -> {
                with(ilsConsentCheckBox) {
                    this?.isChecked = fragmentArguments.getBoolean(KEY_ILS_CONSENT, false)
                    this?.visibility = View.VISIBLE
                }
            }
        }
        ilsConsentCheckBox?.setText(getIlsConsentMessage(library.country))
    }

    // "Done" closes the keyboard when only the library card is asked for, otherwise "Next" moves on
    private fun firstInputIMEOptions(library: UILibrary?, provisional: Boolean): Int {
        // NO_FULLSCREEN keeps the keyboard from taking over the screen in landscape. For example,
        // a library without a PIN outside provisional mode gets DONE; anything else gets NEXT.
        return EditorInfo.IME_FLAG_NO_FULLSCREEN or when {
            provisional || library == null || library.pinRequired -> EditorInfo.IME_ACTION_NEXT
            else -> EditorInfo.IME_ACTION_DONE
        }
    }

    /**
     * US and UNKNOWN map to resource id 0. getString(0) throws Resources.NotFoundException, which
     * is caught here, so those countries get an empty consent text.
     */
    private fun getIlsConsentMessage(country: Country): String {
        val resource: Int = when (country) {
            Country.AU -> R.string.registration_information_exchange_consent_message_au
            Country.CA -> R.string.registration_information_exchange_consent_message_ca
            Country.NZ -> R.string.registration_information_exchange_consent_message_nz
            Country.US, Country.UNKNOWN -> 0
        }
        var message: String = ""
        try {
            message = getString(resource)
        } catch (ignored: Throwable) {
        }
        return message
    }

    private fun secondInputVisibility(library: UILibrary?, provisional: Boolean): Int {
        // Visible when the library needs a PIN, or for last name in provisional mode on a
        // provisional library. For example, pinRequired false, checkbox checked and
        // library.provisional true gives VISIBLE; the same library unchecked gives GONE; a null
        // library always gives GONE.
        return if ((library != null && library.pinRequired) || (provisional && library != null && library.provisional)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // configureUI sets the consent checkbox before its listener is attached below, so
        // restoring the saved value does not restyle it or rewrite the arguments.
        library?.let { view?.let { view -> configureUI(view, it) } }

        // Any toggle clears the red highlight set by onNoILSConsent and saves the choice in the
        // arguments.
        ilsConsentCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
            buttonView.setBackgroundResource(R.drawable.bubble_bg_day_night)
            val arguments: Bundle = fragmentArguments
            arguments.putBoolean(KEY_ILS_CONSENT, isChecked)
            setArguments(arguments)
        }

        with(provisionalCheckBox) {
            // Switches the form between card/PIN and name mode. It saves the new second-field
            // input type so onViewCreated can restore it.
            this?.setOnCheckedChangeListener { _, isChecked ->
                val inputType: Int = getUpdatedInputType(isChecked)
                val input1LabelTextRes: Int = if (isChecked) {
                    R.string.hint_first_name
                } else {
                    R.string.library_card_num_hint
                }
                val input2LabelTextRes: Int = if (isChecked) {
                    R.string.hint_last_name
                } else {
                    R.string.library_card_pin_hint
                }
                val input1HintTextRes: Int = if (isChecked) {
                    R.string.hint_first_name
                } else {
                    R.string.hint_library_card
                }
                val input2HintTextRes: Int = if (isChecked) {
                    R.string.hint_last_name
                } else {
                    R.string.hint_library_pin
                }

                // In name mode the card link is always hidden; in card mode it depends on the
                // library having a card URL.
                val visibility: Int = when (isChecked) {
                    true -> View.GONE
                    else -> if (library?.libraryCardUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                }

                with(fragmentArguments) {
                    putInt(KEY_INPUT_TYPE, inputType)
                    setArguments(this)
                }
                requestLibraryCard?.visibility = visibility
                provisionalCheckBox?.let { checkBox ->
                    val layoutParams = checkBox.layoutParams as? ViewGroup.MarginLayoutParams
                    // Margins are given in dp and converted with the screen density. For example,
                    // at density 2.0 checked gives 50px and unchecked gives 30px.
                    val density = checkBox.resources.displayMetrics.density
                    layoutParams?.topMargin = (when (isChecked) {
                        true -> 25
                        false -> 15
                    } * density).toInt()
                    checkBox.layoutParams = layoutParams
                }
                input1Label?.text = getString(input1LabelTextRes)

                with(input1) {
                    // Both fields are cleared so text typed in one mode, such as a card number, is
                    // never submitted as a name in the other.
                    this?.text?.clear()
                    this?.error = null
                    this?.hint = getString(input1HintTextRes)
                    this?.imeOptions = this@RegistrationConnectToLibraryFragment.firstInputIMEOptions(
                        library,
                        isChecked
                    )
                }

                with(input2Label) {
                    this?.text = getString(input2LabelTextRes)
                    this?.visibility = secondInputVisibility(library, isChecked)
                }
                with(input2) {
                    this?.text?.clear()
                    this?.error = null
                    this?.hint = getString(input2HintTextRes)
                    this?.inputType = inputType
                    this?.visibility = secondInputVisibility(library, isChecked)
                }
                // Only a switch into provisional mode is reported; unchecking is not.
                if (isChecked) {
                    callback?.onProvisionalSelected()
                }
            }
        }
    }

    /**
     * The `!!` requires both inputs to be present in the layout; runs after inflateView has bound
     * them.
     */
    private fun createTalkBackFeatures() {
        ViewCompat.setAccessibilityDelegate(input1!!, TalkBackDelegate(this, 0))
        ViewCompat.setAccessibilityDelegate(input2!!, TalkBackDelegate(this, 1))
        nextButton?.setAccessibilityRoleButton(null)
    }

    override fun onPause() {
        super.onPause()
        // Detached while paused so checkbox changes made without the user, for example during
        // state restoration, do not run the handlers; onResume attaches them again.
        provisionalCheckBox?.setOnCheckedChangeListener(null)
        ilsConsentCheckBox?.setOnCheckedChangeListener(null)
    }

    // Plain text for the provisional name fields, hidden password text for the library PIN
    private fun getUpdatedInputType(isChecked: Boolean): Int {
        return if (isChecked) {
            InputType.TYPE_CLASS_TEXT
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    /**
     * Assumes the concrete controller and analytics implementations; any other implementation
     * makes the casts throw ClassCastException. It records a back press on the library-info view.
     */
    override fun onBackButtonSelected(controller: RegistrationController) {
        with(controller as RegistrationControllerImpl) {
            (businessAnalyticsService as BusinessAnalyticsServiceImpl).onBackButtonSelected(
                BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO
            )
        }
    }

    /**
     * Each validation callback marks the field that failed and drops the curtain so the user can
     * edit and press next again.
     */
    override fun onEmptyFirstName() {
        input1?.error = getString(R.string.empty_first_name_error)
        hideWaitingCurtain()
    }

    override fun onEmptyLastName() {
        input2?.error = getString(R.string.empty_last_name_error)
        hideWaitingCurtain()
    }

    override fun onEmptyLibraryCard() {
        input1?.error = getString(R.string.empty_library_card_error)
        hideWaitingCurtain()
    }

    override fun onEmptyLibraryPin() {
        input2?.error = getString(R.string.empty_pin_number_error)
        hideWaitingCurtain()
    }

    override fun onInvalidPinLength() {
        input2?.error = getString(R.string.invalid_pin_length_error)
        hideWaitingCurtain()
    }

    /**
     * The red bubble and white text stay until the consent checkbox is toggled, when the onResume
     * listener restores the normal look.
     */
    override fun onNoILSConsent() {
        with(ilsConsentCheckBox) {
            this?.setTextColor(Color.WHITE)
            this?.setBackgroundResource(R.drawable.bubble_bg_red)
        }
        showHooplaDialog(null, getString(R.string.data_consent_exchange_error), getString(R.string.ok_button_label), REQUEST_CODE_DATA_CONSENT_DIALOG)
        hideWaitingCurtain()
    }

    override fun onError(message: String) {
        // When the fragment is not visible, no dialog is shown, but the curtain is still hidden.
        if (!isVisible) {
            hideWaitingCurtain()
            return
        }

        showHooplaDialog(getString(R.string.generic_error), message, getString(R.string.ok_button_label), REQUEST_CODE_CONNECT_ERROR_DIALOG)
        hideWaitingCurtain()
    }

    override fun onConnectedWithLibrary() {
        hideWaitingCurtain()
    }

    /**
     * Stored in both the field and the arguments so onViewCreated can restore it after recreation.
     */
    fun onLibrary(library: UILibrary) {
        this.library = library
        arguments = fragmentArguments.apply {
            putSerializable(KEY_SELECTED_LIBRARY, library)
        }
    }

    private fun displayWaitingCurtain() {
        progress?.visibility = View.VISIBLE
        curtain?.visibility = View.VISIBLE
    }

    private fun hideWaitingCurtain() {
        progress?.visibility = View.GONE
        curtain?.visibility = View.GONE
    }

    /**
     * The explanation text is for the permission prompt. Outcomes arrive through onGPSUnavailable,
     * onLocationPermissionDenied, onLocationPermissionAlreadyDenied or onLocationFound.
     */
    private fun requestLocation() {
        callback?.locationAdapter?.requestLocation(
            this,
            resources.getString(R.string.registration_nearby_location_permission_explanation),
            30000L
        )
    }

    /**
     * Stops location updates and drops the curtain before asking. Cancel unchecks the provisional
     * box, which puts the form back into card mode through the listener. The try swallows failures
     * such as requireContext throwing after detach.
     */
    override fun onGPSUnavailable() {
        callback?.locationAdapter?.unregisterLocationCallback()
        hideWaitingCurtain()
        try {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.gps_disabled_title)
                .setMessage(R.string.gps_disabled_message)
                .setCancelable(false)
                .setPositiveButton(R.string.tab_settings) { dialog, _ -> onNavigateToLocationSettingsSelected(dialog) }
                .setNegativeButton(R.string.cancel_button_label) { _, _ -> provisionalCheckBox?.isChecked = false }
                .show()
        } catch (ignored: Throwable) {
        }
    }

    private fun onNavigateToLocationSettingsSelected(dialog: DialogInterface) {
        dialog.dismiss()
        try {
            requireActivity().startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Same shape as the GPS dialog, but its positive button opens this app's settings page so the
     * permission can be granted there.
     */
    override fun onLocationPermissionDenied() {
        callback?.locationAdapter?.unregisterLocationCallback()
        hideWaitingCurtain()
        try {
            AlertDialog.Builder(requireContext(), R.style.AppTheme_DialogHooplaSurfaceCardA)
                .setTitle(R.string.location_permission_denied_title)
                .setMessage(R.string.gps_permission_provisional_message)
                .setCancelable(false)
                .setPositiveButton(R.string.tab_settings) { dialog, _ -> onNavigateToAppSettingsSelected(dialog) }
                .setNegativeButton(R.string.cancel_button_label) { _, _ -> provisionalCheckBox?.isChecked = false }
                .show()
        } catch (ignored: Throwable) {
        }
    }

    private fun onNavigateToAppSettingsSelected(dialog: DialogInterface) {
        dialog.dismiss()
        try {
            val context: Context = requireActivity()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI makes the settings screen open on this app rather than on the app
            // list.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Handled exactly like a fresh denial.
     */
    override fun onLocationPermissionAlreadyDenied() {
        onLocationPermissionDenied()
    }

    /**
     * A null location with permission granted offers a retry through requestLocation. A null
     * location without permission is treated as a denial. A real location stops updates and
     * submits the names from input1 and input2 as a provisional registration. The curtain stays up
     * until a later view callback hides it.
     */
    override fun onLocationFound(location: Location?) {
        if (location == null) {
            try {
                if (callback?.isLocationPermissionGranted() == true) {
                    hideWaitingCurtain()
                    AlertDialog.Builder(requireContext(), R.style.AppTheme_DialogHooplaSurfaceCardA)
                        .setTitle(R.string.location_not_found_title)
                        .setMessage(R.string.registration_provisional_location_permission_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.try_again_label) { dialog, _ ->
                            dialog.dismiss()
                            requestLocation()
                        }
                        .setNegativeButton(R.string.cancel_button_label) { _, _ -> provisionalCheckBox?.isChecked = false }
                        .show()
                } else {
                    onLocationPermissionDenied()
                }
            } catch (ignored: Throwable) {
            }
        } else {
            callback?.locationAdapter?.unregisterLocationCallback()
            // Each `return` leaves onLocationFound after onError has already hidden the curtain.
            val selectedLibrary: UILibrary = library ?: run {
                onError(getString(R.string.generic_error))
                return
            }
            val callback: RegistrationCallback = this.callback ?: run {
                onError(getString(R.string.generic_error))
                return
            }
            val firstName: String = input1?.text.toString()

            val lastName: String = input2?.text.toString()

            val ilsConsent: Boolean = ilsConsentCheckBox?.isChecked ?: false
            callback.onConnectWithLibraryAsProvisional(selectedLibrary, firstName, lastName, ilsConsent, location)
        }
    }

    private fun enableSpelledLibraryCard(editText: EditText) {
        ViewCompat.setAccessibilityDelegate(editText, AccessibilityDelegateById(7))
    }

    /**
     * The request codes tell the two dialogs apart, and the keys name the entries kept in the
     * arguments bundle.
     */
    companion object {

        private const val REQUEST_CODE_CONNECT_ERROR_DIALOG = 1004
        private const val REQUEST_CODE_DATA_CONSENT_DIALOG = 1005
        private const val KEY_INPUT_TYPE = "KEY_INPUT_TYPE"
        private const val KEY_SELECTED_LIBRARY = "KEY_SELECTED_LIBRARY"
        private const val KEY_ILS_CONSENT = "KEY_ILS_CONSENT"
    }

    /**
     * Delegate for the two inputs: index 0 removes the hint text from the accessibility node, and
     * index 1 leaves the default node unchanged.
     */
    private class TalkBackDelegate(
        private val registrationConnectToLibraryFragment: RegistrationConnectToLibraryFragment,
        private val input: Int
    ) : AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(view: View, accessibilityNodeInfoCompat: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat)
            when (input) {
                0 -> {
                    accessibilityNodeInfoCompat.hintText = null
                }
                1 -> {
                }
            }
        }
    }
}
