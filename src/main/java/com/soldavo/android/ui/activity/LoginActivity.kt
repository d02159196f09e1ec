/*
 * Runs the email and password screens (login, forgot email, forgot password, check email, change
 * password) as fragments swapped in one container, and also serves as the location provider for
 * the library search. Fragments call into the activity through EmailPasswordCallback. The activity
 * hands each request to the controller in a coroutine. The controller answers through the Callback
 * methods here, which find the current fragment by its class-name tag and update it. For location,
 * requestLocation saves the caller and the interval, then checks permissions, shows an optional
 * rationale dialog and requests permissions. The permission result either reports a denial or
 * starts location updates.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.soldavo.android.controller.EmailPasswordControllerImpl
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.ChangePasswordFragment
import com.soldavo.android.ui.fragment.ChangePasswordSuccessFragment
import com.soldavo.android.ui.fragment.CheckEmailFragment
import com.soldavo.android.ui.fragment.EmailPasswordFragment
import com.soldavo.android.ui.fragment.ForgotEmailFragment
import com.soldavo.android.ui.fragment.ForgotPasswordFragment
import com.soldavo.android.ui.fragment.FoundEmailFragment
import com.soldavo.android.ui.fragment.LoginFragment
import com.soldavo.android.ui8.activity.UpgradeAppActivity
import com.soldavo.android.util.intentForHomeActivity
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.ui.util.showHooplaDialog
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.dao.PermissionsCompatDao
import com.soldavo.android.service.LocationService
import com.soldavo.android.ui.emailpassword.ChangePasswordView
import com.soldavo.android.ui.emailpassword.CheckEmailView
import com.soldavo.android.ui.emailpassword.EmailPasswordCallback
import com.soldavo.android.ui.emailpassword.ForgotEmailView
import com.soldavo.android.ui.emailpassword.ForgotPasswordView
import com.soldavo.android.ui.emailpassword.FoundEmailView
import com.soldavo.android.ui.emailpassword.LoginView
import com.soldavo.android.service.factory.LocationServiceFactory.getInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * One object plays three roles: controller callback, fragment callback and LocationAdapter. As a
 * result, the controller's replies, the fragment events and the location requests all arrive here.
 */
class LoginActivity : BaseActivity(), EmailPasswordController.Callback, EmailPasswordCallback, LocationAdapter {

    /**
     * Request code passed to requestPermissions, and the only code that onRequestPermissionsResult
     * acts on.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE: Int = 1

    /**
     * The caller from the last requestLocation. It is kept so that the asynchronous permission
     * result can still reach it. It is cleared by unregisterLocationCallback.
     */
    private var locationCallback: LocationAdapter.Callback? = null
    /**
     * True while the rationale dialog is on screen, so a repeated requestLocation does not stack a
     * second dialog.
     */
    private var displayingPermissionRationale: Boolean = false
    /**
     * Interval saved by requestLocation, so location updates started after a permission grant use
     * the interval that was asked for.
     */
    private var locationIntervalMillis: Long = 0L
    private var locationService: LocationService? = null
    override fun getLocationAdapter(): LocationAdapter = this
    /**
     * Its preferences hold the flags that record denied location permissions across launches.
     */
    private val permissionDao = PermissionsCompatDao()

    val controller = EmailPasswordControllerImpl()

    /**
     * The fragment lifecycle listener is registered before super.onCreate, because fragments
     * restored from saved state attach during super.onCreate and must get their callback in
     * onFragmentPreAttached too.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        FrameworkServiceFactory.getInstance()
        CrashReportingServiceFactory.instance.registerFragmentLifecycleCallback(supportFragmentManager)

        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifeCycleListener, false)

        locationService = getInstance(applicationContext)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_activity)

        // A missing intent or token gives an empty string. A non-blank token takes priority over
        // the forgotPassword flag, so an intent carrying both opens the change-password screen.
        val token = intent?.getStringExtra("token") ?: ""
        if (!token.isBlank()) {
            val dest = ChangePasswordFragment()
            val b = Bundle()
            b.putString("EXTRA_TOKEN", token)
            dest.arguments = b
            // The token reaches the fragment only as the EXTRA_TOKEN argument.
            innerCommitFragment(dest)
        } else if (intent?.getBooleanExtra("forgotPassword", false) == true) {
            innerCommitFragment(ForgotPasswordFragment())
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            innerCommitFragment(LoginFragment())
        }
    }

    override fun onResume() {
        super.onResume()

        // Controller work is tied to the resumed state: this activity is handed over here, and
        // onInactive is called in onPause.
        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()
    }

    override fun onNetworkDisconnected() { }

    /**
     * Every entry is added by innerCommitFragment, so the back stack name equals the fragment tag
     * and the top fragment can be found by that name. Only an EmailPasswordFragment is told about
     * the press.
     */
    override fun onBackPressed() {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            val name = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(name)
            if (fragment is EmailPasswordFragment) {
                fragment.onBackButtonSelected(controller)
            }
        }
        // With one entry left, popping would leave the container empty, so the activity finishes
        // instead. For example, a stack of [Login, ForgotPassword] has a count of 2, so it pops
        // back to Login; a count of 1 finishes.
        if (backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onCreate.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifeCycleListener)
    }

    /**
     * The network check runs inside the UI coroutine. When offline, the error is shown only if the
     * login fragment is present.
     */
    override fun onForgotEmailSelected() {
        launchUICoroutine {
            if (networkManager.isNetworkAvailable("")) {
                innerCommitFragment(ForgotEmailFragment())
            } else {
                getLoginView()?.onNetworkError()
            }
        }
    }

    override fun onForgotPasswordSelected() {
        launchUICoroutine {
            if (networkManager.isNetworkAvailable("")) {
                innerCommitFragment(ForgotPasswordFragment())
            } else {
                getLoginView()?.onNetworkError()
            }
        }
    }

    /**
     * The sign-up click is logged to analytics before registration starts, and only when a network
     * is available.
     */
    override fun onSignUpSelected() {
        launchUICoroutine {
            if (networkManager.isNetworkAvailable("")) {
                val analyticsService = controller.analytics
                analyticsService.onSignUpClicked(BusinessAnalyticsViewName.LOGIN)
                startActivity(intentForRegistrationActivity(this@LoginActivity))
            } else {
                getLoginView()?.onNetworkError()
            }
        }
    }

    override fun onPageLoaded() {
        controller.analytics.onPageLoaded(GenericPageLoadEvent(
            BusinessAnalyticsViewName.LOGIN))
    }

    /**
     * Each login error handler follows the same pattern: hide the waiting curtain, then show a
     * dialog with an OK button and request code 1005. Nothing happens if the login fragment is not
     * present.
     */
    override fun onLoginInvalidEmail() {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                showHooplaDialog(null,
                    getString(R.string.invalid_email_address_error), getString(R.string.ok_button_label), 1005)
            }
        }
    }

    override fun onLoginFailure(errorMessage: String) {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                var message = errorMessage
                // A blank message from the controller falls back to the generic error text.
                if (message.isBlank()) {
                    message = this@LoginActivity.getString(R.string.generic_error)
                }

                showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
            }
        }
    }

    /**
     * The waiting curtain is hidden first, so it does not stay up even if navigation below is
     * slow.
     */
    override fun onLoginSuccess() {
        getLoginView()?.let {
            (it as LoginFragment).hideWaitingCurtain()
        }

        // Any failure while refreshing the widgets is swallowed, so a widget problem can never
        // block the move to the home screen.
        try {
            // call notifyAppWidgetViewDataChanged on all of the Music and Audiobook widgets to make sure the latest
            // borrowed titles are displayed
            val appWidgetManager = AppWidgetManager.getInstance(this)
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(ComponentName(packageName, MusicPlayerAppWidgetProvider::class.java.name)),
                    R.id.borrowed_titles
            )
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(ComponentName(packageName, AudiobookPlayerAppWidgetProvider::class.java.name)),
                    R.id.borrowed_titles
            )
        } catch (e: Throwable) {
        }

        // Finishing after starting HomeActivity removes the login screen, so pressing back from
        // home does not return to it.
        recacheSplashScreenImage()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onLoginAppVersionError(errorMessage: String) {
        // The login activity stays open underneath the upgrade screen, and the error text is
        // passed in EXTRA_ERROR_MESSAGE.
        startActivity(Intent(this, UpgradeAppActivity::class.java).putExtra(UpgradeAppActivity.EXTRA_ERROR_MESSAGE, errorMessage))
    }

    override fun onLoginNetworkError() {
        getLoginView()?.let {
            (it as LoginFragment).onNetworkError()
        }
    }

    override fun onLoginAuthenticationError(errorMessage: String) {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                var message = errorMessage
                if (message.isBlank()) {
                    message = this@LoginActivity.getString(R.string.generic_error)
                }

                showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
            }
        }
    }

    override fun onNavigateToLoginView() {
        // A flag of 0 pops everything above the LoginFragment entry and keeps that entry. If no
        // entry has that name, as when the activity started on the change-password screen, nothing
        // is popped.
        supportFragmentManager.popBackStack(LoginFragment::class.java.name, 0)
    }

    /**
     * The forgot-email handlers forward to that fragment. If it is no longer shown, the result is
     * dropped.
     */
    override fun onLibraries(listOfLibraries: List<UILibrary>) {
        getForgotEmailView()?.onLibrariesLoaded(listOfLibraries)
    }

    override fun onNoLibrariesFound(messageType: MessageType) {
        getForgotEmailView()?.onNoLibrariesFound(messageType)
    }

    override fun onNoLibrarySelected() {
        getForgotEmailView()?.onNoLibrarySelected()
    }

    override fun onNoLibraryCardEntered() {
        getForgotEmailView()?.onNoLibraryCardEntered()
    }

    /**
     * The found email is passed to FoundEmailFragment as the EXTRA_EMAIL argument, after the
     * forgot-email screen has been told of the success.
     */
    override fun onFoundAccountSuccess(email: String) {
        getForgotEmailView()?.onFoundAccountSuccess()

        val dest = FoundEmailFragment()
        val b = Bundle()
        b.putString("EXTRA_EMAIL", email)
        dest.arguments = b
        innerCommitFragment(dest)
    }

    override fun onFoundAccountGenericError() {
        getForgotEmailView()?.onGenericError()
    }

    override fun onFoundAccountFailure(errorMessage: String) {
        getForgotEmailView()?.onFoundAccountFailure(errorMessage)
    }

    /**
     * The spinner and curtain are hidden before CheckEmailFragment replaces the screen, so they do
     * not show again if the user navigates back.
     */
    override fun onResetPasswordSuccess() {
        getForgotPasswordView()?.let {
            (it as ForgotPasswordFragment).run {
                spinner.visibility = View.GONE
                curtain.visibility = View.GONE
            }
        }

        innerCommitFragment(CheckEmailFragment())
    }

    override fun onResetPasswordGenericError() {
        getForgotPasswordView()?.let {
            (it as ForgotPasswordFragment).run {
                spinner.visibility = View.GONE
                curtain.visibility = View.GONE
                showHooplaDialog(null,
                    getString(R.string.generic_error), getString(R.string.ok_button_label),1005)
            }
        }
    }

    override fun onChangePasswordSuccess() {
        getChangePasswordView()?.let {
            (it as ChangePasswordFragment).hideWaitingCurtain()
        }

        innerCommitFragment(ChangePasswordSuccessFragment())
    }

    /**
     * The Snackbar needs the fragment's root view. If that view is gone, the curtain is not hidden
     * and no message appears. The message stays until OK is pressed, and the OK action does
     * nothing beyond dismissing it.
     */
    override fun onChangePasswordGenericError() {
        getChangePasswordView()?.let {
            (it as ChangePasswordFragment).run {
                view?.let { rootView ->
                    hideWaitingCurtain()
                    Snackbar
                        .make(rootView, rootView.resources.getText(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                        .apply { updateMaxLinesForHoopla() }
                        .setAction(android.R.string.ok) { }
                        .show()
                }
            }
        }
    }

    /**
     * Same as the generic error, but shows the controller's message as given, without a blank
     * fallback.
     */
    override fun onChangePasswordFailure(errorMessage: String) {
        getChangePasswordView()?.let {
            (it as ChangePasswordFragment).run {
                view?.let { rootView ->
                    hideWaitingCurtain()
                    Snackbar
                        .make(rootView, errorMessage, Snackbar.LENGTH_INDEFINITE)
                        .apply { updateMaxLinesForHoopla() }
                        .setAction(android.R.string.ok) { }
                        .show()
                }
            }
        }
    }

    override fun onChangePasswordSuccessDoneButtonSelected() {
        // NEW_TASK together with CLEAR_TOP starts home with this activity's screens cleared from
        // above it.
        startActivity(intentForHomeActivity(this@LoginActivity, 
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, null))
    }

    /**
     * Only LOCATION_PERMISSION_REQUEST_CODE is handled. For each location permission denied, a
     * flag is saved so that checkPermission stops asking. For example, if fine is denied and
     * coarse is granted, only FINE_LOCATION_PERMISSION is saved, and location updates still start
     * below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {

                permissions.forEachIndexed { index, name ->
                    when (name) {
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            // An empty results array (the request was interrupted) counts as a
                            // denial, and it is checked first so grantResults[index] is never read
                            // out of range.
                            if (grantResults.isEmpty() || grantResults[index] == PackageManager.PERMISSION_DENIED) {
                                // save state to disable future permission requests
                                val editor = (permissionDao.preferences as SharedPreferences).edit()
                                // commit writes synchronously, so the flag is stored before the
                                // next checkPermission reads it.
                                editor.putBoolean("FINE_LOCATION_PERMISSION", true)
                                editor.commit()
                            }
                        }
                        Manifest.permission.ACCESS_COARSE_LOCATION -> {
                            if (grantResults.isEmpty() || grantResults[index] == PackageManager.PERMISSION_DENIED) {
                                // save state to disable future permission requests
                                val editor = (permissionDao.preferences as SharedPreferences).edit()
                                // The key spelling must match the read in checkPermission, or the
                                // stored denial would be ignored.
                                editor.putBoolean("COURSE_LOCATION_PERMISSION", true)
                                editor.commit()
                            }
                        }
                    }
                }

                // Updates start if at least one location permission was granted, using the
                // interval saved by requestLocation.
                if (grantResults.isEmpty() || allLocationPermissionsDenied(grantResults)) {
                    locationCallback?.onLocationPermissionDenied()
                } else {
                    locationService?.requestLocationUpdates(locationCallback, locationIntervalMillis)
                }
            }
        }
    }

    override fun onUpdatePasswordSelected(token: String, password: String, confirmPassword: String) {
        val localController = controller
        // Password changes run on the controller's dispatcher, while login is started through
        // launchUICoroutine.
        CoroutineScope(localController.dispatcher).launch {
            localController.onChangePassword(token, password, confirmPassword)
        }
    }

    override fun onLoginEmptyPassword() {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                showHooplaDialog(null,
                    getString(R.string.empty_password_address_error), getString(R.string.ok_button_label), 1005)
            }
        }
    }

    override fun onLoginEmptyEmail() {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                showHooplaDialog(null,
                    getString(R.string.empty_email_address_error), getString(R.string.ok_button_label), 1005)
            }
        }
    }

    override fun onInvalidEmailLength() {
        getLoginView()?.let {
            (it as LoginFragment).run {
                hideWaitingCurtain()
                showHooplaDialog(null,
                    getString(R.string.invalid_email_address_length_error), getString(R.string.ok_button_label), 1005)
            }
        }
    }

    /**
     * Login runs in launchUICoroutine, unlike the reset, change-password and search calls, which
     * use the controller's dispatcher.
     */
    override fun onLoginButtonSelected(email: String, password: String) {
        val localController = controller
        launchUICoroutine {
            localController.login(email, password)
        }
    }

    /**
     * Reset runs on the controller's dispatcher. The result arrives through onResetPasswordSuccess
     * or onResetPasswordGenericError.
     */
    override fun onResetPasswordSelected(email: String) {
        val localController = controller
        CoroutineScope(localController.dispatcher).launch {
            localController.onResetPassword(email)
        }
    }

    override fun onForgotEmailBackButtonSelected() {
        // Treated exactly like the system back press, including the finish when only one screen
        // remains.
        onBackPressed()
    }

    /**
     * Input is checked before any coroutine starts. A null library is checked before the card
     * number, and both errors go through the controller's callback, not straight to the fragment.
     */
    override fun onFindAccount(library: UILibrary?, libraryCardNumber: String) {
        val localController = controller
        when {
            library == null ->
                localController.callback?.onNoLibrarySelected()
            libraryCardNumber.isBlank() ->
                localController.callback?.onNoLibraryCardEntered()
            else -> {
                CoroutineScope(localController.dispatcher).launch {
                    localController.findAccount(library, libraryCardNumber)
                }
            }
        }
    }

    /**
     * Names shorter than 3 characters never reach the controller. For example, "ab" reports
     * NO_MESSAGE and returns.
     */
    override fun searchForLibraries(name: String, isFullSearch: Boolean) {
        val localController = controller

        if (name.isBlank() || name.length < 3) {
            localController.callback?.onNoLibrariesFound(MessageType.NO_MESSAGE)
            return
        }

        // cancel nearby by location searches
        try { localController.fetchNearbyLibrariesJob?.cancel() } catch (e: Throwable) { }
        localController.fetchNearbyLibrariesJob = null

        // cancel any running searches
        try { localController.debounceJob?.cancel() } catch (e: Throwable) { }
        localController.debounceJob = null
        localController.debounceJob = CoroutineScope(localController.dispatcher).launch {
            localController.searchForLibraries(isFullSearch, name)
        }
    }

    override fun searchForNearbyLibraries(location: Location?) {
        val localController = controller

        // The job is kept in fetchNearbyLibrariesJob so that a later text search can cancel it. An earlier
        // nearby job is overwritten here, not cancelled.
        localController.fetchNearbyLibrariesJob = CoroutineScope(localController.dispatcher).launch {
            localController.searchForNearbyLibraries(location)
        }
    }

    /**
     * The callback is cleared before updates stop, so a late permission result finds no caller to
     * notify.
     */
    override fun unregisterLocationCallback() {
        locationCallback = null
        locationService?.stopLocationUpdates()
    }

    /**
     * The callback is set before attach, so it is already in place for the fragment's first
     * lifecycle calls.
     */
    private val fragmentLifeCycleListener = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
            if (f is EmailPasswordFragment) {
                f.callback = this@LoginActivity
            }
        }
    }

    /**
     * The class name is used as both the tag and the back stack name. The get…View lookups and
     * onBackPressed depend on this. Since replace is used, only one fragment is shown in the
     * container at a time.
     */
    fun innerCommitFragment(fragment: BaseFragment) {
        val name = fragment.javaClass.name
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, name)
            .addToBackStack(name)
            .commit()
    }

    /**
     * These lookups return null when no fragment with that tag is in the manager or it has a
     * different type, so callers skip the UI update.
     */
    fun getLoginView(): LoginFragment? = supportFragmentManager.findFragmentByTag(LoginFragment::class.java.name) as? LoginFragment

    fun getChangePasswordView(): ChangePasswordFragment? = supportFragmentManager.findFragmentByTag(ChangePasswordFragment::class.java.name) as? ChangePasswordFragment

    private fun getCheckEmailView(): CheckEmailView? = supportFragmentManager.findFragmentByTag(CheckEmailFragment::class.java.name) as? CheckEmailView

    fun getForgotEmailView(): ForgotEmailFragment? = supportFragmentManager.findFragmentByTag(ForgotEmailFragment::class.java.name) as? ForgotEmailFragment

    private fun getForgotPasswordView(): ForgotPasswordView? = supportFragmentManager.findFragmentByTag(ForgotPasswordFragment::class.java.name) as? ForgotPasswordView

    private fun getFoundEmailView(): FoundEmailView? = supportFragmentManager.findFragmentByTag(FoundEmailFragment::class.java.name) as? FoundEmailView

    /**
     * all() is true on an empty array, but the caller checks isEmpty first anyway.
     */
    private fun allLocationPermissionsDenied(grantResults: IntArray): Boolean {
        return grantResults.all { it == PackageManager.PERMISSION_DENIED }
    }

    /**
     * Both permissions are requested in one system dialog, so the result carries both.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE)
    }

    /**
     * Updates start when either permission is already granted. When both are denied: if both
     * denial flags are stored, the callback is told the request was already denied; with no
     * rationale, the permission request is shown at once; otherwise the rationale dialog is shown
     * first. A call that arrives while the dialog is open does nothing.
     */
    private fun checkPermission(rationale: String?, intervalMillis: Long) {
        val fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (fineLocationPermission == PackageManager.PERMISSION_DENIED && coarseLocationPermission == PackageManager.PERMISSION_DENIED) {
            if ((permissionDao.preferences as SharedPreferences).getBoolean("FINE_LOCATION_PERMISSION", false)
                && (permissionDao.preferences as SharedPreferences).getBoolean("COURSE_LOCATION_PERMISSION", false)) {
                locationCallback?.onLocationPermissionAlreadyDenied()
            } else if (TextUtils.isEmpty(rationale)) {
                requestLocationPermission()
            } else if (!displayingPermissionRationale) {
                // The dialog cannot be cancelled, so the flag is reset only by its OK button,
                // which then makes the request.
                AlertDialog.Builder(this, R.style.AppTheme_DialogHooplaSurfaceCardA)
                        .setMessage(rationale)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button_label) { _, _ ->
                            displayingPermissionRationale = false
                            requestLocationPermission()
                        }
                        .show()
                displayingPermissionRationale = true
            }
        } else {
            // This branch uses the interval argument rather than the saved field. From
            // requestLocation the two are equal.
            locationService?.requestLocationUpdates(locationCallback, intervalMillis)
        }
    }

    /**
     * The callback and interval are saved before the check, because the permission result arrives
     * later in onRequestPermissionsResult.
     */
    override fun requestLocation(callback: LocationAdapter.Callback, rationale: String, intervalMillis: Long) {
        locationCallback = callback
        locationIntervalMillis = intervalMillis
        checkPermission(rationale, intervalMillis)
    }
}
