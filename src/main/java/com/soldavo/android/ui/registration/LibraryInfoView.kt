/*
 * Builds the library sign-up form and runs it in one of two modes: a patron mode that takes a card
 * number and, if the library needs it, a PIN, and a provisional mode that takes a postcode and
 * last name and needs a device location. The Next button disables the form and either calls the
 * sign-up controller directly or asks the adapter's location provider for a location; the outcome
 * comes back through the controller, location and lifecycle callbacks this view implements. Each
 * outcome ends in hideLoading, which re-enables the form. The setup and teardown methods attach
 * and detach the controller and location callbacks as the view is attached or the activity resumes
 * and pauses.
 */
package com.soldavo.android.ui.registration

import com.soldavo.android.util.updateMaxLinesForHoopla
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LayoutAnimationController
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.amplitude.api.Plan
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Country
import com.soldavo.android.bean.Library
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.SignUpAdapter
import com.soldavo.android.controller.registration.SignUpController
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.animation.FadeAnimation

// The sign-up adapter is the hosting activity and supplies the view's context.
class LibraryInfoView(
    var adapter: SignUpAdapter, 
    var library: Library
) : LinearLayout(adapter.context), 
    SignUpController.Callback, 
    LocationAdapter.Callback, 
    ActivityLifecycleProvider.Callback {

    /**
     * Holds the latest error snackbar so that teardown and the snackbar's own OK action can
     * dismiss it.
     */
    private var snackBar: Snackbar? = null
    private val inputMethodManager: InputMethodManager
    /**
     * Meaning depends on mode: library card number in patron mode, postcode in provisional mode.
     */
    private val inputField1: EditText
    /**
     * Meaning depends on mode: PIN in patron mode, last name in provisional mode; also shown or
     * hidden together with the divider.
     */
    private val inputField2: EditText
    private val inputFieldDivider: View
    private val registrationMessage: TextView
    private val provisional: CheckBox
    private val consent: CheckBox
    private val progressBar: ProgressBar
    private val next: TextView

    init {
        // Inflating into this view must come first, because every findViewById below searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.registration_library_info, this)
        
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputField1 = findViewById<EditText>(R.id.input_field_1)
        inputField2 = findViewById<EditText>(R.id.input_field_2)
        inputFieldDivider = findViewById<View>(R.id.input_field_divider)
        registrationMessage = findViewById<TextView>(R.id.registration_message)

        // The parsed URL is the library's card URL; the container below hides this button when
        // that URL is null or blank.
        findViewById<View>(R.id.card_url).setOnClickListener {
            context.startActivity(
                Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(library.libraryCardUrl))
            )
        }

        findViewById<View>(R.id.card_url_container).visibility = 
            if (library.libraryCardUrl?.isNotBlank() == true) VISIBLE else GONE

        provisional = findViewById<CheckBox>(R.id.provisional)
        // Checking switches both fields to postcode and last name and always shows the second
        // field, even for libraries with no PIN; unchecking restores patron mode. Any typed text
        // is cleared either way.
        provisional.setOnClickListener { _ ->
            if (provisional.isChecked) {
                inputField1.text.clear()
                inputField1.setHint(R.string.registration_library_card_postcode_hint)

                inputField2.text.clear()
                inputField2.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                inputField2.setHint(R.string.registration_library_pin_last_name_hint)

                inputFieldDivider.visibility = VISIBLE
                inputField2.visibility = VISIBLE
            } else {
                setupInputFieldsAsPatron()
            }
        }

        consent = findViewById<CheckBox>(R.id.consent)
        // The consent wording follows the library's country code, matched without regard to case;
        // libraries in any other country get empty consent text.
        val consentMessage = when {
            Country.AU.name.equals(library.country, ignoreCase = true) -> 
                context.resources.getString(R.string.registration_information_exchange_consent_message_au)
            Country.CA.name.equals(library.country, ignoreCase = true) -> 
                context.resources.getString(R.string.registration_information_exchange_consent_message_ca)
            Country.NZ.name.equals(library.country, ignoreCase = true) -> 
                context.resources.getString(R.string.registration_information_exchange_consent_message_nz)
            else -> ""
        }
        consent.text = consentMessage
        // Any toggle clears the white-on-red styling that onCAConsentError puts on the checkbox.
        consent.setOnCheckedChangeListener { _, _ ->
            consent.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
            consent.setBackgroundResource(R.drawable.bubble_bg_day_night)
        }

        progressBar = findViewById<ProgressBar>(R.id.progress_bar)

        // The controller decides per library whether the provisional option is offered at all.
        if (!adapter.signUpController.isProvisionalSignUpAllowed(library)) {
            provisional.visibility = GONE
        }

        // For libraries accepted by isUSLibrary, consent is pre-checked and hidden, so
        // sign-up always sends true.
        if (isUSLibrary(library)) {
            consent.isChecked = true
            consent.visibility = GONE
        }

        // Sets the starting mode to patron, after the provisional checkbox exists and before any
        // input.
        setupInputFieldsAsPatron()

        next = findViewById<TextView>(R.id.next)
        next.setText(adapter.signUpController.getActionButtonStringResourceId())
        // Provisional sign-up cannot go straight to the controller: it waits for a location, which
        // reaches onLocationFound or one of the GPS or permission callbacks.
        next.setOnClickListener {
            showLoading()
            if (provisional.isChecked) {
                adapter.locationProvider.requestLocation(
                    this,
                    resources.getString(R.string.registration_provisional_location_permission_message), 30000L
                )
            } else {
                // Patron sign-up sends field 1 as the card number and field 2 as the PIN, even if
                // the PIN field is hidden.
                adapter.signUpController.signupWithLibraryAccount(
                    inputField1.text.toString(),
                    inputField2.text.toString(),
                    consent.isChecked
                )
            }
        }

        layoutAnimation = LayoutAnimationController(FadeAnimation())
    }

    /**
     * Pausing the activity drops the snackbar and the location and controller callbacks; resuming
     * restores them through setup.
     */
    override fun onActivityPaused() {
        teardown()
    }

    override fun onActivityResumed() {
        setup()
    }

    /**
     * Lifecycle callbacks are registered only while attached, so pause and resume reach only a
     * view on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setup()
        adapter.activityLifecycleProvider.registerActivityLifecycleCallback(this)
    }

    override fun onCAConsentError(messageId: Int) {
        // Results that arrive after the view has left the window are ignored.
        if (!isAttachedToWindow()) return

        hideLoading()

        // Marks the consent checkbox red until the user toggles it again.
        consent.setTextColor(Color.WHITE)
        consent.setBackgroundResource(R.drawable.bubble_bg_red)

        // The snackbar stays up until the user taps OK or teardown dismisses it.
        snackBar = Snackbar.make(this, resources.getText(messageId), Snackbar.LENGTH_INDEFINITE)

        snackBar?.let { it.updateMaxLinesForHoopla() }

        snackBar?.setAction(R.string.ok_button_label) {
            snackBar?.dismiss()
        }

        snackBar?.show()
    }

    /**
     * Used when the user declines a location retry or permission settings: falls back to patron
     * mode and clears both fields.
     */
    fun onCancelProvisional() {
        provisional.isChecked = false
        setupInputFieldsAsPatron()
    }

    /**
     * Mirrors onAttachedToWindow: tears down, then stops lifecycle callbacks so a detached view
     * does not re-run setup on resume.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        teardown()
        adapter.activityLifecycleProvider.unregisterActivityLifecycleCallback()
    }

    override fun onError(error: String) {
        if (!isAttachedToWindow) {
            return
        }

        hideLoading()

        // Like onCAConsentError, this replaces any earlier snackbar reference with the new one.
        snackBar = Snackbar.make(this, error, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.ok_button_label) {
                snackBar?.dismiss()
            }

        snackBar?.let { it.updateMaxLinesForHoopla() }

        snackBar?.show()
    }

    override fun onError(messageId: Int) {
        onError(resources.getString(messageId))
    }

    override fun onFirstNameError(messageId: Int) {
        inputField1.error = resources.getString(messageId)
        hideLoading()
    }

    override fun onGPSUnavailable() {
        hideLoading()
        // Stops listening for a location; Cancel only closes the dialog and leaves provisional
        // mode checked.
        adapter.locationProvider.unregisterLocationCallback()

        AlertDialog.Builder(context)
            .setTitle(R.string.gps_disabled_title)
            .setMessage(R.string.gps_disabled_message)
            .setCancelable(false)
            .setPositiveButton(R.string.tab_settings) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    override fun onLastNameError(messageId: Int) {
        inputField2.error = resources.getString(messageId)
        hideLoading()
    }

    override fun onLibraryCardError(messageId: Int) {
        inputField1.error = resources.getString(messageId)
        hideLoading()
    }

    override fun onLibraryPINError(messageId: Int) {
        inputField2.error = resources.getString(messageId)
        hideLoading()
    }

    override fun onLocationFound(location: Location?) {
        // A null location offers a retry with the same message and value as the Next button, or a
        // way out of provisional mode.
        if (location == null) {
            hideLoading()
            adapter.locationProvider.unregisterLocationCallback()

            AlertDialog.Builder(context)
                .setTitle(R.string.location_not_found_title)
                .setMessage(R.string.registration_provisional_location_permission_message)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again_label) { _, _ ->
                    showLoading()
                    adapter.locationProvider.requestLocation(
                        this,
                        resources.getString(R.string.registration_provisional_location_permission_message), 30000L
                    )
                }
                .setNegativeButton(R.string.cancel_button_label) { _, _ ->
                    onCancelProvisional()
                }
                .show()
        } else {
            // With a location, the provisional request sends field 1 as the postcode and field 2
            // as the last name.
            adapter.signUpController.signUpAsProvisional(
                inputField1.text.toString(),
                inputField2.text.toString(),
                location,
                consent.isChecked
            )
        }
    }

    /**
     * A permission denied earlier gets the same dialog as one denied now.
     */
    override fun onLocationPermissionAlreadyDenied() {
        onLocationPermissionDenied()
    }

    override fun onLocationPermissionDenied() {
        hideLoading()
        adapter.locationProvider.unregisterLocationCallback()

        AlertDialog.Builder(context)
            .setTitle(R.string.location_permission_denied_title)
            .setMessage(R.string.gps_permission_provisional_message)
            .setCancelable(false)
            .setPositiveButton(R.string.tab_settings) { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + context.packageName))
                )
            }
            .setNegativeButton(R.string.cancel_button_label) { _, _ ->
                onCancelProvisional()
            }
            .show()
    }

    /**
     * Clears the loading state before the adapter moves on from this view.
     */
    override fun onSignUpSuccess() {
        hideLoading()
        adapter.onSignUpComplete()
    }

    fun setup() {
        // The action bar title shows the chosen library's name while this form is active.
        adapter.getSupportActionBar()?.title = library.name
        // Hands this view to the controller as its callback, so sign-up results reach the methods
        // above.
        adapter.signUpController.onResume(this)
    }

    fun setupInputFieldsAsPatron() {
        inputField1.text.clear()
        inputField1.setHint(R.string.registration_library_card_hint)

        inputField2.text.clear()
        // The PIN field uses the password variation; provisional mode changes it to person-name
        // input.
        inputField2.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        inputField2.setHint(R.string.registration_library_pin_hint)

        // In patron mode the second field appears only when the library needs a PIN.
        if (library.pinRequired) {
            inputFieldDivider.visibility = VISIBLE
            inputField2.visibility = VISIBLE
        } else {
            inputFieldDivider.visibility = GONE
            inputField2.visibility = GONE
        }

        if (TextUtils.isEmpty(library.registrationMessage)) {
            registrationMessage.visibility = GONE
        } else {
            registrationMessage.text = library.registrationMessage
        }
    }

    fun hideLoading() {
        inputField1.isEnabled = true
        inputField2.isEnabled = true
        provisional.isEnabled = true
        consent.isEnabled = true
        next.visibility = VISIBLE
        progressBar.visibility = GONE
    }

    /**
     * Disables every input and swaps the Next button for the spinner until a callback calls
     * hideLoading.
     */
    fun showLoading() {
        inputField1.isEnabled = false
        inputField2.isEnabled = false
        provisional.isEnabled = false
        consent.isEnabled = false
        next.visibility = GONE
        progressBar.visibility = VISIBLE

        // Each hide call is wrapped in its own try block, so a failure on one field still lets the
        // other be tried.
        try {
            inputMethodManager.hideSoftInputFromWindow(inputField1.windowToken, 0)
        } catch (ignore: Throwable) {}

        try {
            inputMethodManager.hideSoftInputFromWindow(inputField2.windowToken, 0)
        } catch (ignore: Throwable) {}
    }

    /**
     * Dismisses the snackbar, stops location updates, then pauses the controller; setup reverses
     * the controller step on the next resume or attach.
     */
    fun teardown() {
        snackBar?.dismiss()
        adapter.locationProvider.unregisterLocationCallback()
        adapter.signUpController.onPause()
    }
}

/**
 * A library counts as US when its country code is US, matched case-insensitively like the other
 * country codes above.
 */
private fun isUSLibrary(library: Library): Boolean = Country.US.name.equals(library.country, ignoreCase = true)
