/*
 * Drives the multi-step library registration flow as one activity that swaps fragments in a single
 * container and acts as the hub between those fragments and a RegistrationController. Fragments
 * get this activity as their callback when attached; their requests are either checked here and
 * answered through the controller's callback, or passed to the controller. The controller's
 * results come back through the Callback methods, which find the fragment by its class-name tag
 * and update it, or push the next screen. Location requests run through a permission flow that
 * remembers denials in shared preferences and stores the caller's callback and interval until the
 * system answers.
 */
package com.soldavo.android.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.soldavo.android.R
import com.soldavo.android.bean.Country
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.RegistrationConnectToLibraryFragment
import com.soldavo.android.ui.fragment.RegistrationFragment
import com.soldavo.android.ui.fragment.RegistrationMissingLibraryFragment
import com.soldavo.android.ui.fragment.RegistrationSelectLibraryFragment
import com.soldavo.android.ui.fragment.RegistrationSignUpFragment
import com.soldavo.android.ui.fragment.RegistrationSuccessFragment
import com.soldavo.android.ui.fragment.RegistrationWelcomeFragment
import com.soldavo.android.util.EmailValidator
import com.soldavo.android.util.intentForHomeActivity
import com.soldavo.android.util.intentToOpenExternalLink
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.dao.PermissionsCompatDao
import com.soldavo.android.service.Framework
import com.soldavo.android.service.LocationService
import com.soldavo.android.ui.registration.RegistrationCallback
import com.soldavo.android.ui.registration.RegistrationConnectLibraryView
import com.soldavo.android.ui.registration.RegistrationMissingLibraryView
import com.soldavo.android.ui.registration.RegistrationSelectLibraryView
import com.soldavo.android.ui.registration.RegistrationSignUpView
import com.soldavo.android.ui.registration.RegistrationWelcomeView
import com.soldavo.android.webservices.manager.WebService
import io.branch.referral.util.BranchEvent
import com.soldavo.android.service.factory.LocationServiceFactory.getInstance
import com.soldavo.android.ui.util.showHooplaDialog
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.analytics.onConnectToLibraryNextButtonSelected
import com.soldavo.android.analytics.onRegistrationSignUpDisplayed
import com.soldavo.android.analytics.onRegistrationSuccessDisplayed

class RegistrationActivity : BaseActivity(), RegistrationController.Callback,
    RegistrationCallback, LocationAdapter {

    /**
     * Built as RegistrationControllerImpl, so the casts to that class further down hold; they
     * reach members the interface does not expose, such as the analytics services and the saved
     * form fields.
     */
    private val controller: RegistrationController =
        RegistrationControllerImpl(get(WebService::class.java))

    /**
     * Registered in onCreate and removed in onDestroy; it assigns this activity as the callback of
     * each RegistrationFragment before it attaches.
     */
    private val fragmentLifeCycleListener = InnerCallbacks()

    private val permissionDao = PermissionsCompatDao()

    /**
     * True while the rationale dialog is on screen, so a second requestLocation call does not
     * stack another dialog. It is cleared only by the dialog's OK button.
     */
    private var displayingPermissionRationale = false
    private var locationService: LocationService? = null
    /**
     * Kept here because the permission result arrives later, in onRequestPermissionsResult, which
     * needs both the callback and the interval. unregisterLocationCallback nulls the callback, and
     * later results then reach no one.
     */
    private var locationCallback: LocationAdapter.Callback? = null
    private var locationInterval: Long = 0L

    // Key
    private val KEY_IP_AUTH_LIB_LIST = "ipAuthenticatedLibraryList"

    private val KEY_FIRST_NAME = "firstName"
    private val KEY_LAST_NAME = "lastName"
    private val KEY_LIBRARY_CARD = "libraryCard"
    private val KEY_LIBRARY_PIN = "libraryPin"

    /**
     * Matches the request made in requestLocationPermission with the answer in
     * onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1

    /**
     * An empty array has no entry to fail the test, so it returns true; [DENIED, GRANTED] returns
     * false on the second entry.
     */
    private fun allLocationPermissionsDenied(grantResults: IntArray): Boolean {
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * Checks run in a fixed order: any granted permission starts updates at once, then both stored
     * denial flags end the flow, then an empty rationale requests permission without a dialog,
     * then an open dialog blocks a second one. Only after all of these is the rationale shown.
     */
    private fun checkPermission(message: String, interval: Long) {
        val fineLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val courseLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Either permission is enough, so coarse alone still starts location updates.
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED
            || courseLocationPermission == PackageManager.PERMISSION_GRANTED
        ) {
            locationService?.requestLocationUpdates(locationCallback, interval)
            return
        }

        // These flags are written only in onRequestPermissionsResult and nothing in this class
        // resets them to false. Both must be set before the system prompt is skipped; one denial
        // alone still allows a new request.
        val preferences = permissionDao.preferences as SharedPreferences
        val finePermissionDenied = preferences.getBoolean("FINE_LOCATION_PERMISSION", false)
        val coursePermissionDenied = preferences.getBoolean("COURSE_LOCATION_PERMISSION", false)

        if (finePermissionDenied && coursePermissionDenied) {
            locationCallback?.onLocationPermissionAlreadyDenied()
            return
        }

        if (TextUtils.isEmpty(message)) {
            requestLocationPermission()
            return
        }

        if (displayingPermissionRationale) {
            return
        }

        // The dialog cannot be cancelled, so OK is the only way out, and that button is also what
        // clears the flag and sends the system request.
        val dialog = AlertDialog
            .Builder(this@RegistrationActivity, R.style.AppTheme_DialogHooplaSurfaceCardA)
            .setMessage(message)
            .setPositiveButton(R.string.ok_button_label) { _, _ ->
                displayingPermissionRationale = false
                requestLocationPermission()
            }
            .setCancelable(false)
            .create()
        // Focus and the spoken message are applied once the dialog is shown, because the button
        // does not exist before then.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.requestFocus()
            positiveButton.announceForAccessibility(message)
        }
        dialog.show()
        // Set after show(), but still before any button click can run, because the click handler
        // runs later on the main thread.
        displayingPermissionRationale = true
    }

    /**
     * The fragment's class name serves as both its tag and its back stack entry name. The
     * getRegistration*View lookups and onBackPressed rely on that to find fragments again.
     */
    private fun innerCommitFragment(fragment: BaseFragment) {
        val tag = fragment.javaClass.name
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * Returns null when no fragment with this tag is in the manager or when it does not implement
     * the view interface. Callers use safe calls, so the update is then skipped.
     */
    private fun getRegistrationSignUpView(): RegistrationSignUpView? =
        supportFragmentManager
            .findFragmentByTag(RegistrationSignUpFragment::class.java.name) as? RegistrationSignUpView

    private fun getRegistrationConnectLibraryView(): RegistrationConnectLibraryView? =
        supportFragmentManager
            .findFragmentByTag(RegistrationConnectToLibraryFragment::class.java.name) as? RegistrationConnectLibraryView

    private fun getRegistrationWelcomeView(): RegistrationWelcomeView? =
        supportFragmentManager
            .findFragmentByTag(RegistrationWelcomeFragment::class.java.name) as? RegistrationWelcomeView

    private fun getRegistrationSelectLibraryView(): RegistrationSelectLibraryView? =
        supportFragmentManager
            .findFragmentByTag(RegistrationSelectLibraryFragment::class.java.name) as? RegistrationSelectLibraryView

    private fun getRegistrationMissingLibraryView(): RegistrationMissingLibraryView? =
        supportFragmentManager
            .findFragmentByTag(RegistrationMissingLibraryFragment::class.java.name) as? RegistrationMissingLibraryView

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * NEW_TASK with CLEAR_TOP, then finish(), leaves the registration screen out of the task once
     * home opens; a null uri opens home without a link.
     */
    private fun startHomeActivity(uri: Uri? = null) {
        val intent = intentForHomeActivity(
            this,
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
            uri
        )

        startActivity(intent)

        finish()
    }

    override fun getLocationAdapter(): LocationAdapter {
        return this
    }

    /**
     * Same test as the first step of checkPermission, but with no side effects.
     */
    override fun isLocationPermissionGranted(): Boolean {
        val fineLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val courseLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        return fineLocationPermission == PackageManager.PERMISSION_GRANTED
                || courseLocationPermission == PackageManager.PERMISSION_GRANTED
    }

    override fun isTermsOfUseEnabled(): Boolean =
        (controller as RegistrationControllerImpl).featureFlagService.isTermsRegistrationEnabled()

    /**
     * The fragment named by the top back stack entry is told first, so it can report to the
     * controller before anything is popped. With one entry, which is normally the welcome screen,
     * the activity closes instead of popping to an empty container. For example, with welcome and
     * select-library stacked, count is 2 and super pops back to welcome.
     */
    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        if (count > 0) {
            val fragmentName = supportFragmentManager.getBackStackEntryAt(count - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(fragmentName)

            if (fragment is RegistrationFragment) {
                fragment.onBackButtonSelected(controller)
            }
        }

        if (count == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConnectToLibraryBackButtonSelected() {
        onBackPressed()
    }

    /**
     * Checks run in order, and the first failure is reported through the controller callback. For
     * example, a blank card wins over a blank pin. A pin of 50 characters passes but 51 fails, and
     * pin checks are skipped entirely when the library does not require one. Consent is required
     * only outside the US.
     */
    override fun onConnectWithLibrary(
        library: UILibrary,
        card: String,
        pin: String,
        ilsConsent: Boolean
    ) {
        val controller = this.controller as RegistrationControllerImpl
        if (card.isBlank()) {
            // The callback is nullable; before onResume assigns it, these reports go nowhere.
            controller.callback?.onEmptyLibraryCard()
        } else {
            val pinRequired = library.pinRequired
            if (pinRequired && pin.isBlank()) {
                controller.callback?.onEmptyLibraryPin()
            } else if (pinRequired && pin.length > 50) {
                controller.callback?.onInvalidPinLength()
            } else if (library.country != Country.US && !ilsConsent) {
                controller.callback?.onNoILSConsent()
            } else {
                controller.validateLibraryCredentials(library, card, pin)
                controller.businessAnalyticsService.onConnectToLibraryNextButtonSelected(false)
            }
        }
    }

    /**
     * A library that does not allow provisional sign-up is reported as a generic error before any
     * name is checked.
     */
    override fun onConnectWithLibraryAsProvisional(
        library: UILibrary,
        firstName: String,
        lastName: String,
        ilsConsent: Boolean,
        location: Location
    ) {
        val controller = this.controller as RegistrationControllerImpl
        if (!library.provisional) {
            controller.callback?.onGenericError()
        } else if (firstName.isBlank()) {
            controller.callback?.onEmptyFirstName()
        } else if (lastName.isBlank()) {
            controller.callback?.onEmptyLastName()
        } else if (library.country != Country.US && !ilsConsent) {
            controller.callback?.onNoILSConsent()
        } else {
            // The names are also stored on the controller, and onSaveInstanceState writes them
            // into the saved state from there.
            controller.firstName = firstName
            controller.lastName = lastName
            controller.validateLibraryCredentials(
                library,
                provisional = true,
                firstName = firstName,
                lastName = lastName,
                location = location
            )
            controller.businessAnalyticsService.onConnectToLibraryNextButtonSelected(true)
        }
    }

    override fun onConnectedWithLibrary(library: UILibrary) {
        getRegistrationConnectLibraryView()?.onConnectedWithLibrary()

        // The library goes into the fragment's arguments as well as its property. Arguments are
        // restored when the system recreates a fragment, but plain fields are not.
        val signUpFragment = RegistrationSignUpFragment()
        signUpFragment.library = library
        val fragmentArguments = signUpFragment.fragmentArguments
        fragmentArguments.putSerializable("KEY_SELECTED_LIBRARY", library)
        signUpFragment.arguments = fragmentArguments
        innerCommitFragment(signUpFragment)
    }

    /**
     * The lifecycle callbacks are registered before super.onCreate, which restores saved
     * fragments. This way restored fragments also pass through onFragmentPreAttached and get their
     * callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        FrameworkServiceFactory.getInstance()

        CrashReportingServiceFactory.instance
            .registerFragmentLifecycleCallback(supportFragmentManager)

        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifeCycleListener, false)
        locationService = getInstance(this.applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.registration_fragment_container)

        // After recreation the restored back stack is not empty, so the welcome screen is added
        // only on a fresh start.
        if (supportFragmentManager.backStackEntryCount == 0) {
            innerCommitFragment(RegistrationWelcomeFragment())
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifeCycleListener)
    }

    /**
     * Logs which policy was opened, then pushes the policy screen onto the back stack.
     */
    override fun onDisplayPolicy(type: PolicyType) {
        val businessAnalyticsService =
            (controller as RegistrationControllerImpl).businessAnalyticsService
        // Ordinals 0 and 1 are the terms policies, 2 is the privacy policy
        when (type.ordinal) {
            0, 1 -> businessAnalyticsService.onTermsAndConditionsSelected()
            2 -> businessAnalyticsService.onPrivacyPolicySelected()
            else -> throw NoWhenBranchMatchedException()
        }
        innerCommitFragment(FragmentFactory.newDisplayPolicyFragment(type))
    }

    /**
     * This and the other sign-up error handlers below hide the waiting curtain before setting the
     * field error, so the field becomes usable again.
     */
    override fun onEmptyEmail() {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()

            email.error = getString(R.string.empty_email_address_error)
        }
    }

    override fun onEmptyFirstName() {
        getRegistrationConnectLibraryView()?.onEmptyFirstName()
    }

    override fun onEmptyLastName() {
        getRegistrationConnectLibraryView()?.onEmptyLastName()
    }

    override fun onEmptyLibraryCard() {
        getRegistrationConnectLibraryView()?.onEmptyLibraryCard()
    }

    override fun onEmptyLibraryPin() {
        getRegistrationConnectLibraryView()?.onEmptyLibraryPin()
    }

    override fun onEmptyPassword() {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()

            password.error = getString(R.string.empty_password_error)
        }
    }

    /**
     * The error is applied only while the missing-library screen is visible; otherwise the call
     * has no effect.
     */
    override fun onEmptyZipCode() {
        (getRegistrationMissingLibraryView() as RegistrationMissingLibraryFragment?)?.apply {
            if (this.isVisible()) {
                this.hideWaitingCurtain()

                zipView.error = getString(R.string.empty_zip_code)
            }
        }
    }

    /**
     * The first visible screen gets the message: connect-library, then sign-up. The return inside
     * the inline apply leaves onError, so the dialog is shown only when neither screen is visible.
     */
    override fun onError(message: String) {
        getRegistrationConnectLibraryView()?.apply {
            if (this.isVisible()) {
                this.onError(message)
                return
            }
        }

        getRegistrationSignUpView()?.apply {
            if (this.isVisible()) {
                (this as RegistrationSignUpFragment).onError(message)
                return
            }
        }

        showHooplaDialog(null, message, getString(R.string.ok_button_label))
    }

    /**
     * Uses the same order and fallback as onError, with the generic error string.
     */
    override fun onGenericError() {
        getRegistrationConnectLibraryView()?.apply {
            if (this.isVisible()) {
                this.onError(getString(R.string.generic_error))
                return
            }
        }

        getRegistrationSignUpView()?.apply {
            if (this.isVisible()) {
                (this as RegistrationSignUpFragment).onError(
                    this@RegistrationActivity.getString(R.string.generic_error)
                )
                return
            }
        }

        showHooplaDialog(
            null,
            getString(R.string.generic_error),
            getString(R.string.ok_button_label)
        )
    }

    /**
     * Records the tap, then leaves registration for the home screen without a link.
     */
    override fun onGetStartedButtonSelected() {
        (controller as RegistrationControllerImpl).businessAnalyticsService.onGetStartedButtonSelected()
        startHomeActivity()
    }

    override fun onHelpDocsSelected() {
        (controller as RegistrationControllerImpl).businessAnalyticsService.onHelpDocsSelected()
        // Passes a help page URI on to the home screen.
        startHomeActivity(Uri.parse("https://www.library-app.example/help"))
    }

    override fun onInvalidEmail() {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()

            email.error = getString(R.string.invalid_email_address_error)
        }
    }

    override fun onInvalidEmailLength() {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()

            email.error = getString(R.string.invalid_email_address_length_error)
        }
    }

    override fun onInvalidPassword() {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()

            password.error = getString(R.string.password_length_error)
        }
    }

    override fun onInvalidPinLength() {
        getRegistrationConnectLibraryView()?.onInvalidPinLength()
    }

    override fun onLibraries(listOfLibraries: List<UILibrary>) {
        getRegistrationSelectLibraryView()?.onLibrariesLoaded(listOfLibraries)
    }

    /**
     * Logs the choice, then pushes the request-a-library screen.
     */
    override fun onMissingLibrary() {
        (controller as RegistrationControllerImpl).businessAnalyticsService.onMissingLibrarySelected()
        innerCommitFragment(RegistrationMissingLibraryFragment())
    }

    override fun onMissingLibraryBackButtonSelected() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onBackButtonSelected(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA)
        // Goes through onBackPressed so the top fragment is told before it is popped.
        onBackPressed()
    }

    override fun onMissingLibraryEmptyEmail() {
        (getRegistrationMissingLibraryView() as RegistrationMissingLibraryFragment?)?.apply {
            if (this.isVisible()) {
                this.hideWaitingCurtain()

                emailView.error = getString(R.string.empty_email_address_error)
            }
        }
    }

    override fun onMissingLibraryInvalidEmail() {
        (getRegistrationMissingLibraryView() as RegistrationMissingLibraryFragment?)?.apply {
            if (this.isVisible()) {
                this.hideWaitingCurtain()

                emailView.error = getString(R.string.invalid_email_address_error)
            }
        }
    }

    override fun onNavigateToSelectLibraryView() {
        innerCommitFragment(RegistrationSelectLibraryFragment())
    }

    override fun onNoILSConsent() {
        getRegistrationConnectLibraryView()?.onNoILSConsent()
    }

    override fun onNoLibrariesFound(messageType: MessageType) {
        getRegistrationSelectLibraryView()?.onNoLibrariesFound(messageType)
    }

    override fun onNoLibrarySelected() {
        getRegistrationSelectLibraryView()?.onNoLibrarySelected()
    }

    /**
     * Pairs with onResume, which sets the controller callback back to this activity.
     */
    override fun onPause() {
        super.onPause()

        controller.onInactive()
    }

    override fun onProvisionalSelected() {
        // Nothing to do here
    }

    override fun onRegistrationConnectToLibraryDisplayed() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onRegistrationConnectToLibraryDisplayed()
    }

    override fun onRegistrationMissingLibraryDisplayed() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onRegistrationMissingLibraryDisplayed()
    }

    override fun onRegistrationMissingLibraryDoneButtonSelected() {
        finish()
    }

    override fun onRegistrationSelectLibraryDisplayed() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onRegistrationSelectLibraryDisplayed()
    }

    override fun onRegistrationSignUpDisplayed() {
        val controller = this.controller as RegistrationControllerImpl
        controller.businessAnalyticsService.onRegistrationSignUpDisplayed()
        controller.launchDarklyAnalytics.logGenericCustomWithEventName("registration_intent")
    }

    /**
     * Clears the welcome screen's loading overlay, but only while that screen is visible.
     */
    override fun onRegistrationStarted() {
        (getRegistrationWelcomeView() as RegistrationWelcomeFragment?)?.apply {
            if (this.isVisible()) {
                progress.visibility = View.GONE
                curtain.visibility = View.GONE
            }
        }
    }

    /**
     * The Branch event is wrapped in a try so that a failure there does not stop the LaunchDarkly
     * event that follows.
     */
    override fun onRegistrationSuccessDisplayed() {
        val controller = this.controller as RegistrationControllerImpl
        controller.businessAnalyticsService.onRegistrationSuccessDisplayed()
        try {
            val event = BranchEvent("registration_success")
            event.logEvent(Framework.applicationContext)
        } catch (e: Throwable) {
            // ignore
        }
        controller.launchDarklyAnalytics.logGenericCustomWithEventName("registration_success")
    }

    override fun onRegistrationWelcomeDisplayed() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onRegistrationWelcomeDisplayed()
    }

    /**
     * The submitted flag is set even when the screen is hidden; the curtain and the post-submit UI
     * are updated only while it is visible.
     */
    override fun onRequestForLibrarySubmitted() {
        (getRegistrationMissingLibraryView() as RegistrationMissingLibraryFragment?)?.apply {
            this.requestSubmitted = true

            if (this.isVisible()) {
                this.hideWaitingCurtain()
                this.updateUiForSubmittedRequest()
            }
        }
    }

    /**
     * startActivity throws when the link cannot be opened, for example when no app handles it. The
     * catch lets the analytics call below run in every case.
     */
    override fun onRequestLibraryCard(library: UILibrary) {
        try {
            val intent = intentToOpenExternalLink(library.libraryCardUrl)
            startActivity(intent)
        } catch (e: Throwable) {
            // ignore
        }

        (controller as RegistrationControllerImpl).businessAnalyticsService.onRequestLibraryCard()
    }

    /**
     * An empty result array means the request was interrupted, so both permissions are recorded as
     * denied. A grant of either one starts location updates instead. For example, coarse granted and
     * fine denied records only the fine flag and starts updates.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Loops over the permission names rather than over grantResults; the isEmpty checks keep
        // grantResults[i] from being read when the array is empty.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            for (i in permissions.indices) {
                val permission = permissions[i]

                when (permission) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        if (grantResults.isEmpty() || grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            (permissionDao.preferences as SharedPreferences).edit()
                                .putBoolean("FINE_LOCATION_PERMISSION", true)
                                .commit()
                        }
                    }

                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        if (grantResults.isEmpty() || grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            (permissionDao.preferences as SharedPreferences).edit()
                                .putBoolean("COURSE_LOCATION_PERMISSION", true)
                                .commit()
                        }
                    }
                }
            }

            // Matches the rule in checkPermission: any granted entry starts updates, using the
            // interval saved by requestLocation.
            if (grantResults.isEmpty() || allLocationPermissionsDenied(grantResults)) {
                locationCallback?.onLocationPermissionDenied()
            } else {
                locationService?.requestLocationUpdates(locationCallback, locationInterval)
            }
        }
    }

    /**
     * Checks run in order, and the first failure stops the rest. A 75-character email passes the
     * length check but 76 fails. A validator exception counts as an invalid email. A 7-character
     * password fails and 8 passes. Only input that passes every check reaches controller.signUp.
     */
    override fun onRequestSignUp(
        library: UILibrary,
        email: String,
        password: String,
        acceptedTermsOfUse: Boolean,
        acceptedPrivacyPolicy: Boolean,
        optIn: Boolean,
        docId: String
    ) {
        val controller = this.controller as RegistrationControllerImpl
        if (email.isBlank()) {
            controller.callback?.onEmptyEmail()
        } else if (email.length > 75) {
            controller.callback?.onInvalidEmailLength()
        } else {
            var validEmail = false
            try {
                validEmail = EmailValidator.isValid(email)
            } catch (e: Throwable) {
                // ignore
            }
            if (!validEmail) {
                controller.callback?.onInvalidEmail()
            } else if (password.isBlank()) {
                controller.callback?.onEmptyPassword()
            } else if (password.length < 8) {
                controller.callback?.onInvalidPassword()
            } else {
                controller.signUp(
                    library,
                    email,
                    password,
                    acceptedTermsOfUse,
                    acceptedPrivacyPolicy,
                    optIn,
                    docId
                )
            }
        }
    }

    /**
     * Any key that is missing comes back as an empty string, so the controller fields get empty
     * text rather than null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val controller = this.controller as RegistrationControllerImpl

        val firstName = savedInstanceState.getString(KEY_FIRST_NAME, "")
        controller.firstName = firstName

        val lastName = savedInstanceState.getString(KEY_LAST_NAME, "")
        controller.lastName = lastName

        val libraryCard = savedInstanceState.getString(KEY_LIBRARY_CARD, "")
        controller.libraryCard = libraryCard

        val libraryPin = savedInstanceState.getString(KEY_LIBRARY_PIN, "")
        controller.libraryPin = libraryPin

        // API 33 and above use the typed getSerializable. Older releases use the untyped one. In
        // both cases a missing or mismatched value becomes an empty list.
        val ipAuthenticatedLibraryList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(
                    KEY_IP_AUTH_LIB_LIST,
                    ArrayList::class.java
                ) as? ArrayList<UILibrary>
                    ?: ArrayList()
            } else {
                savedInstanceState.getSerializable(
                    KEY_IP_AUTH_LIB_LIST
                ) as? ArrayList<UILibrary>
                    ?: ArrayList()
            }
        controller.ipAuthenticatedLibraryList = ipAuthenticatedLibraryList
    }

    /**
     * Gives the controller this activity as its callback each time the screen returns, which pairs
     * with controller.onInactive in onPause.
     */
    override fun onResume() {
        super.onResume()

        (controller as RegistrationControllerImpl).callback = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val controller = this.controller as RegistrationControllerImpl

        outState.putString(KEY_FIRST_NAME, controller.firstName)
        outState.putString(KEY_LAST_NAME, controller.lastName)
        outState.putString(KEY_LIBRARY_CARD, controller.libraryCard)
        outState.putString(KEY_LIBRARY_PIN, controller.libraryPin)

        // The list is copied into an ArrayList so that the saved value is an ArrayList, which the
        // cast in onRestoreInstanceState expects.
        outState.putSerializable(KEY_IP_AUTH_LIB_LIST, ArrayList(controller.ipAuthenticatedLibraryList))
    }

    override fun onSelectLibraryBackButtonSelected() {
        onBackPressed()
    }

    override fun onSignUpBackButtonSelected() {
        onBackPressed()
    }

    override fun onSignUpFailure(errorMessage: String) {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            onError(errorMessage)
        }
    }

    /**
     * The curtain is hidden on the sign-up screen before the success screen replaces it. The three
     * messages go into the arguments too, so they survive recreation.
     */
    override fun onSignUpSuccess(kindMessage: String, borrowMessage: String, supportMessage: String) {
        (getRegistrationSignUpView() as RegistrationSignUpFragment?)?.apply {
            hideWaitingCurtain()
        }

        val successFragment = RegistrationSuccessFragment()
        successFragment.kindMessage = kindMessage
        successFragment.borrowMessage = borrowMessage
        successFragment.supportMessage = supportMessage
        val fragmentArguments = successFragment.fragmentArguments
        fragmentArguments.putString("KEY_KIND_MESSAGE", kindMessage)
        fragmentArguments.putString("KEY_BORROW_MESSAGE", borrowMessage)
        fragmentArguments.putString("KEY_SUPPORT_MESSAGE", supportMessage)
        successFragment.arguments = fragmentArguments
        innerCommitFragment(successFragment)
    }

    override fun onSignUpSuccessDismissed() {
        startHomeActivity()
    }

    override fun onStartRegistration() {
        controller.onStartRegistration()
    }

    override fun onTermsOfUseConfirmationCancelled() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onTermsOfUseConfirmationCancelled()
    }

    override fun onTermsOfUseConfirmationDeclined() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onTermsOfUseConfirmationDeclined()
    }

    override fun onTermsOfUseConfirmationDisplayed() {
        (controller as RegistrationControllerImpl).businessAnalyticsService
            .onTermsOfUseConfirmationDisplayed()
    }

    /**
     * The library is handed to the fragment before commit, so it is already set when the
     * fragment's lifecycle starts.
     */
    override fun onValidLibrarySelected(library: UILibrary) {
        val fragment = RegistrationConnectToLibraryFragment()
        fragment.onLibrary(library)
        innerCommitFragment(fragment)
    }

    override fun onWelcomeBackButtonSelected() {
        onBackPressed()
    }

    /**
     * Stores the callback and interval first, because onRequestPermissionsResult needs them after
     * the system prompt. It then runs the permission checks.
     */
    override fun requestLocation(
        callback: LocationAdapter.Callback,
        rationale: String,
        updateInterval: Long
    ) {
        locationCallback = callback
        locationInterval = updateInterval

        checkPermission(rationale, updateInterval)
    }

    override fun searchForLibraries(name: String, immediate: Boolean) {
        controller.searchForLibraries(name, immediate)
    }

    override fun searchForNearbyLibraries(location: Location?) {
        controller.searchForNearbyLibraries(location)
    }

    /**
     * A null library is reported as no selection. Otherwise the callback, which is this activity
     * while it is resumed, pushes the connect-library screen, and then the choice is logged.
     */
    override fun selectLibrary(library: UILibrary?) {
        val controller = this.controller as RegistrationControllerImpl
        if (library == null) {
            controller.callback?.onNoLibrarySelected()
        } else {
            controller.callback?.onValidLibrarySelected(library)
            controller.businessAnalyticsService.onSelectLibraryNextButtonSelected(library)
        }
    }

    override fun submitRequestForLibrary(email: String, zipCode: String) {
        controller.submitRequestForLibrary(email, zipCode)
    }

    /**
     * The callback is nulled before updates stop. A permission result that arrives later then
     * reaches no listener, though it can still restart updates with the null callback.
     */
    override fun unregisterLocationCallback() {
        locationCallback = null

        locationService?.stopLocationUpdates()
    }

    /**
     * Runs before each fragment attaches, so a RegistrationFragment has its callback before any of
     * its own lifecycle code runs; other fragments are left alone.
     */
    inner class InnerCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(
            fm: FragmentManager,
            f: Fragment,
            context: Context
        ) {
            if (f is RegistrationFragment) {
                f.callback = this@RegistrationActivity
            }
        }
    }
}
