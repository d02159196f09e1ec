/*
 * Runs a step-by-step patron registration flow inside one container, where each step is a view
 * (library picker, library info, confirmation) swapped in by addNextStepView. Between steps a
 * single reused progress bar covers the container while the controller's determine methods work
 * out the step, after which a navigate override adds the next view. The activity also acts as the
 * adapter the step views use to reach the controller, a context, location requests and
 * resume/pause events. The controller is registered in onResume, and only its sign-up callback is
 * unregistered in onPause. Location requests pass through a runtime permission check whose answer
 * re-enters through onRequestPermissionsResult using the callback and interval stored beforehand.
 */
package com.soldavo.android.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar
import androidx.core.app.ActivityCompat
import androidx.appcompat.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.soldavo.android.bean.Library
import com.soldavo.android.bean.SignUpResponse
import com.soldavo.android.controller.ActivityLifecycleProvider
import com.soldavo.android.controller.registration.AddPatronController
import com.soldavo.android.controller.registration.AddPatronGuide
import com.soldavo.android.controller.registration.ConfirmationAdapter
import com.soldavo.android.controller.registration.ConfirmationController
import com.soldavo.android.controller.registration.LoadLibraryAdapter
import com.soldavo.android.controller.registration.LoadLibraryController
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.SignUpAdapter
import com.soldavo.android.controller.registration.SignUpController
import com.soldavo.android.dao.PermissionsCompatDao
import com.soldavo.android.service.LocationService
import com.soldavo.android.service.factory.LocationServiceFactory
import com.soldavo.android.ui.registration.ConfirmationView
import com.soldavo.android.ui.registration.LibraryInfoView
import com.soldavo.android.ui.registration.LibraryPickerView
import com.soldavo.android.util.updateMaxLinesForHoopla

class AddPatronActivity : BaseActivity(),
                          ActivityLifecycleProvider,
                          AddPatronGuide.Callback,
                          ConfirmationAdapter,
                          LoadLibraryAdapter,
                          LocationAdapter,
                          SignUpAdapter {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestLocationPermission.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1

    /**
     * Set by step views through registerActivityLifecycleCallback; while it is null, resume and
     * pause are not forwarded.
     */
    private var activityLifecycleCallback: ActivityLifecycleProvider.Callback? = null
    private lateinit var container: RelativeLayout
    /**
     * Built once in onCreate and reused for every step view, so each step fills the container
     * below the view whose id is given to addRule.
     */
    private lateinit var containerChildParams: RelativeLayout.LayoutParams
    private lateinit var controller: AddPatronController
    /**
     * The step view currently in the container; addNextStepView replaces it, and it is removed
     * whenever the progress bar takes its place.
     */
    private var currentView: View? = null
    /**
     * Kept together with the interval below, because the permission answer arrives later in
     * onRequestPermissionsResult and must start updates with the same callback and interval.
     */
    private var locationCallback: LocationAdapter.Callback? = null
    private var locationIntervalMillis: Long = 0L
    private lateinit var locationService: LocationService
    private lateinit var permissionDao: PermissionsCompatDao
    private lateinit var progressBar: ProgressBar
    /**
     * Kept so that a pending error can be dismissed when the step changes or back is pressed.
     */
    private var snackBar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558709)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setTitle(2131820601)
        }

        val progressBarParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        progressBarParams.gravity = Gravity.CENTER
        progressBar = ProgressBar(this)
        progressBar.layoutParams = progressBarParams

        // onCreate runs before onResume, so this lateinit is set before controller.register is
        // called.
        controller = AddPatronController()
        permissionDao = PermissionsCompatDao()

        container = findViewById(R.id.container) as RelativeLayout
        locationService = LocationServiceFactory.getInstance(applicationContext)
        containerChildParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        containerChildParams.addRule(RelativeLayout.BELOW, 2131362747)

        // The first step is shown before the controller is registered in onResume.
        navigateToChooseLibrary()
    }

    override fun onResume() {
        super.onResume()
        controller.register(this)
        activityLifecycleCallback?.onActivityResumed()
    }

    override fun onPause() {
        super.onPause()
        activityLifecycleCallback?.onActivityPaused()
        controller.unregisterSignUpControllerCallback()
    }

    /**
     * Both system back and the home button go through handleBackPressed, so they step back through
     * the flow before leaving it.
     */
    override fun onBackPressed() {
        handleBackPressed()
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            handleBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /*-----------------
     *  Events
     ----------------*/
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {

            // An empty result array (an interrupted request) counts as a denial; the denial is
            // persisted so that later requestLocation calls report
            // onLocationPermissionAlreadyDenied without prompting.
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                permissionDao.setGPSPermissionDenied()
                locationCallback?.onLocationPermissionDenied()
            } else {
                // Uses the callback and interval stored by requestLocation.
                locationService.requestLocationUpdates(locationCallback, locationIntervalMillis)
            }
        }
    }

    /*-----------------
     *  Navigation
     ----------------*/
    override fun navigateToChooseLibrary() {
        val libraryPickerView = LibraryPickerView(this)
        addNextStepView(libraryPickerView)
    }

    override fun navigateToLibraryInfo(library: Library) {
        addNextStepView(LibraryInfoView(this, library))
    }

    override fun navigateToConfirmationView(response: SignUpResponse) {
        val confirmationView = ConfirmationView(this, response)
        addNextStepView(confirmationView)
    }

    override fun navigateToTerminateSignUpProcess() {
        finish()
    }

    /*-----------------
     *  Snackbar
     ----------------*/
    override fun onError(error: String) {
        // LENGTH_INDEFINITE keeps the error visible until its action button is tapped, or until a
        // step change or back press dismisses it.
        snackBar = Snackbar.make(container, error, Snackbar.LENGTH_INDEFINITE)
        snackBar?.updateMaxLinesForHoopla()
        snackBar?.setAction(2131821131, object : View.OnClickListener {
            override fun onClick(v: View) {
                snackBar?.dismiss()
            }
        })
        snackBar?.show()
    }

    /*-----------------
     *  Adapter Callback Methods
     ----------------*/
    override val context: Context get() {
        return this
    }

    // LoadLibraryAdapter
    override val loadLibraryController: LoadLibraryController get() {
        // The same controller instance is also exposed as SignUpController and
        // ConfirmationController below.
        return controller as LoadLibraryController
    }

    override val locationProvider: LocationAdapter get() {
        return this
    }

    override val activityLifecycleProvider: ActivityLifecycleProvider get() {
        return this
    }

    /**
     * Hides the picked step behind the progress bar until the controller settles the next step.
     */
    override fun onLibrarySelected() {
        container.removeView(currentView)
        container.addView(progressBar)

        controller.determineNextStepAfterLibraryChosen()
    }

    // SignUpAdapter
    override val signUpController: SignUpController get() {
        return controller as SignUpController
    }

    /**
     * Same handoff as onLibrarySelected, but the controller's next step depends on sign-up
     * success.
     */
    override fun onSignUpComplete() {
        container.removeView(currentView)
        container.addView(progressBar)

        controller.determineNextStepAfterSignUpSuccess()
    }

    // ConfirmationAdapter
    override val confirmationController: ConfirmationController get() {
        return controller as ConfirmationController
    }

    override fun onSignUpConfirmed() {
        finish()
    }

    // LocationAdapter
    override fun requestLocation(callback: LocationAdapter.Callback, rationale: String, intervalMillis: Long) {
        locationCallback = callback
        locationIntervalMillis = intervalMillis

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // Check _past_ permission set:
            if (permissionDao.isGPSPermissionDenied) {
                locationCallback?.onLocationPermissionAlreadyDenied()
            } else if (!TextUtils.isEmpty(rationale)) {
                AlertDialog.Builder(this)
                        .setMessage(rationale)
                        .setPositiveButton(2131821131, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                requestLocationPermission()
                            }
                        })
                        .show()
            } else {
                requestLocationPermission()
            }
        } else {
            locationService.requestLocationUpdates(locationCallback, intervalMillis)
        }

    }

    /**
     * Stops updates and drops the stored callback so that this activity no longer references the
     * step's listener.
     */
    override fun unregisterLocationCallback() {
        locationCallback = null
        locationService.stopLocationUpdates()
    }

    // ActivityLifecycleProvider
    override fun registerActivityLifecycleCallback(callback: ActivityLifecycleProvider.Callback) {
        activityLifecycleCallback = callback
    }

    override fun unregisterActivityLifecycleCallback() {
        activityLifecycleCallback = null
    }

    /*-----------------
     *  Internal Methods
     ----------------*/
    private fun addNextStepView(nextStepView: View) {
        // Dismisses any error, clears the old view and the progress bar, then inserts the new view
        // at child index 1. At least one other child must remain in the container after the two
        // removals, or addView throws.
        snackBar?.dismiss()
        container.removeView(currentView)
        container.removeView(progressBar)

        currentView = nextStepView
        container.addView(currentView, 1, containerChildParams)
    }

    // Goes back one step, or finishes when there is no previous step
    private fun handleBackPressed() {
        snackBar?.dismiss()

        // The progress bar is removed before being added again because adding a view that already
        // has a parent throws; this leaves exactly one copy while the controller picks the
        // previous step.
        if (controller.hasPreviousStep()) {
            container.removeView(currentView)
            container.removeView(progressBar)

            container.addView(progressBar)
            controller.determinePreviousStep()
        } else {
            finish()
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    internal fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                                    LOCATION_PERMISSION_REQUEST_CODE)
    }

    override fun getScreenName(): String {
        return ""
    }
}
