/*
 * Builds a settings screen that reads each stored preference from a SettingsController when it is
 * created, wires switches, rows and dialogs so that user changes go back to the controller, and
 * reacts to the controller's results through the Callback methods. The screen registers itself
 * with the controller in onResume and calls onInactive in onPause. Logout, email changes and
 * password changes share one alertDialog field. A non-cancelable progress dialog is stored there
 * before the controller call. dismissDialog closes it when a success, error or logout callback
 * arrives, or when the screen pauses.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.util.handleAuthenticationError
import android.content.Intent
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.soldavo.android.R
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.controller.SettingsControllerImpl
import com.soldavo.android.util.intentForRecommendationSettings

class NewSettingsActivity : BaseActivity(), SettingsController.Callback {

    /**
     * Created in init, so each activity instance owns its own controller.
     */
    private val controller: SettingsController

    /**
     * Holds the progress dialog for the pending controller action, or null when dismissDialog has
     * cleared it.
     */
    private var alertDialog: AlertDialog? = null

    init {
        controller = SettingsControllerImpl()
    }

    override fun getScreenName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        supportActionBar?.setTitle(R.string.title_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Resizes the window when the soft keyboard opens, so the layout shrinks above the
        // keyboard instead of being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The controller is told about the selection before the next screen is started.
        findViewById<View>(R.id.view_manage_patrons).setOnClickListener {
            controller.managePatronsSelected()
            startActivity(Intent(this, ManagePatronsActivity::class.java))
        }

        val kidsMode = findViewById<Switch>(R.id.kids_mode_toggle)
        // The stored state is applied before the listener is attached, so this initial assignment
        // does not send an update back to the controller. The other switches below follow the same
        // order.
        kidsMode.isChecked = controller.isKidsModeEnabled()
        kidsMode.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // A short snackbar confirms the new state, and then the controller stores it.
                showMessage(getString(R.string.kids_mode_on_message), false)
            } else {
                showMessage(getString(R.string.kids_mode_off_message), false)
            }

            controller.updateKidsMode(isChecked)
        }

        val hideHistory = findViewById<Switch>(R.id.hide_history_toggle)
        hideHistory.isChecked = controller.isHideHistoryEnabled()
        hideHistory.setOnCheckedChangeListener { _, isChecked -> controller.updateHideHistory(isChecked) }

        val wifiOnlyDownloads = findViewById<Switch>(R.id.wifi_only_downloads_toggle)
        wifiOnlyDownloads.isChecked = controller.isWifiOnlyDownloadsEnabled()
        wifiOnlyDownloads.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showMessage(getString(R.string.wifi_only_downloads_on_message), false)
            } else {
                showMessage(getString(R.string.wifi_only_downloads_off_message), false)
            }

            controller.updateWifiOnlyDownloads(isChecked)
        }

        findViewById<View>(R.id.view_link_tv).setOnClickListener {
            controller.linkTvDeviceSelected()
            startActivity(Intent(this, LinkTvDevicesActivity::class.java))
        }

        findViewById<View>(R.id.view_recommendations).setOnClickListener {
            controller.recommendationSettingsSelected()
            startActivity(intentForRecommendationSettings(this@NewSettingsActivity, -1L))
        }

        val downloadLocationRow = findViewById<View>(R.id.download_location_row)

        // When the controller reports no additional mount points, the row is set to GONE. It then
        // takes no space and offers no chooser.
        if (controller.hasAdditionalMountPoints()) {
            downloadLocationRow.setOnClickListener { displayMountPointsDialog() }
        } else {
            downloadLocationRow.visibility = View.GONE
        }

        val emailText = findViewById<TextView>(R.id.email_text)
        emailText.text = controller.getEmail()
        emailText.setOnClickListener { displayChangeEmailDialog() }

        val passwordText = findViewById<TextView>(R.id.password_text)
        // The password is never shown. The row only opens the change-password dialog.
        passwordText.setOnClickListener { displayChangePasswordDialog() }

        val emailsToggle = findViewById<Switch>(R.id.emails_toggle)
        emailsToggle.isChecked = controller.hasUserConsentedToEmails()
        emailsToggle.setOnCheckedChangeListener { _, isChecked -> controller.updateEmailConsent(isChecked) }

        val pushToggle = findViewById<Switch>(R.id.push_toggle)
        pushToggle.isChecked = controller.hasUserConsentedToPush()
        pushToggle.setOnCheckedChangeListener { _, isChecked -> controller.updatePushConsent(isChecked) }

        val logoutButton = findViewById<View>(R.id.logout_button)
        logoutButton.setOnClickListener {
            // The progress dialog is stored in the field before logout starts, so that
            // onLogoutComplete or onError can dismiss it. Because it is not cancelable, the user
            // cannot close it while logout runs.
            alertDialog = AlertDialog.Builder(this@NewSettingsActivity)
                    .setTitle(R.string.logout_dialog_title)
                    .setMessage(R.string.loading_dialog_message)
                    .setCancelable(false)
                    .show()

            controller.logout()
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes this activity as the callback that receives the controller's results.
        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()
        controller.onInactive()
        // Any progress dialog is closed and the field is cleared on pause. A result that arrives
        // later finds alertDialog null, and dismissDialog then does nothing.
        dismissDialog()
    }

    /**
     * Used for both email and password updates. The email is read again from the controller, so
     * the row shows the address the controller now holds.
     */
    override fun onUpdateSuccessful() {
        val email = findViewById<TextView>(R.id.email_text)
        email.text = controller.getEmail()
        dismissDialog()
    }

    override fun onAppVersionError(error: String?) {
        handleAppVersionError(error)
    }

    override fun onAuthenticationError() {
        handleAuthenticationError()
    }

    /**
     * This screen shows no library branding, so fetched branding leaves it unchanged.
     */
    override fun onBrandingDataLoaded(brandingData: BrandingData) = Unit

    /**
     * Closes any progress dialog and shows an indefinite snackbar. When the controller passes a
     * null message, the generic error text is used instead.
     */
    override fun onError(errorMessage: String?) {
        dismissDialog()
        showMessage(errorMessage ?: getString(R.string.generic_error), true)
    }

    /**
     * finish removes this screen from the back stack, so Back from WelcomeActivity does not return
     * to the settings of a logged-out user.
     */
    override fun onLogoutComplete() {
        dismissDialog()

        finish()
        startActivity(Intent(this, WelcomeActivity::class.java))
    }

    /**
     * Both kinds of snackbar attach to the window's content view. An indefinite one stays until
     * the user taps Dismiss. The action body is empty because tapping a Snackbar action already
     * dismisses it.
     */
    fun showMessage(message: String, indefinite: Boolean) {
        val view = (window.decorView as ViewGroup).findViewById<View>(android.R.id.content)
        if (indefinite) {
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dismiss) { /* do nothing */ }
                    .show()
        } else {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Any exception from dismiss is swallowed, and the finally block clears the field in every
     * case.
     */
    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (t: Throwable) {
            // ignored
        } finally {
            alertDialog = null
        }
    }

    /**
     * The try covers the controller calls and the dialog construction. Any failure ends in a short
     * generic-error snackbar instead of the chooser.
     */
    private fun displayMountPointsDialog() {
        try {
            val mountPoints = controller.getMountPoints()
            // This index marks the preselected radio item. AlertDialog treats -1 as no item
            // checked.
            val currentIndex = controller.getCurrentMountPointIndex()

            val labels = ArrayList<CharSequence>()
            for (mountPoint in mountPoints) {
                // A label "SD card" with the free-space description "2 GB" shows as "SD card" over "(2 GB)".
                labels.add(mountPoint.label + "\n(" + mountPoint.description + ")")
            }

            AlertDialog.Builder(this)
                    .setTitle(R.string.settings_download_location_title)
                    .setSingleChoiceItems(labels.toTypedArray(), currentIndex) { dialog, which ->
                        dialog.dismiss()

                        // After the chooser closes, an informational dialog about moving downloads
                        // is shown, and then the selection is passed to the controller.
                        AlertDialog.Builder(this@NewSettingsActivity)
                                .setTitle(R.string.move_downloads_title)
                                .setMessage(R.string.move_downloads_message)
                                .setPositiveButton(R.string.dismiss, null)
                                .show()

                        controller.selectMountPoint(mountPoints[which])
                    }
                    .setNegativeButton(R.string.alert_cancel_button, null)
                    .show()
        } catch (t: Throwable) {
            showMessage(getString(R.string.generic_error), false)
        }

    }

    /**
     * The dialog has no positive button. Submission happens only through the Done action on the
     * confirmation field.
     */
    private fun displayChangeEmailDialog() {
        val inflater = layoutInflater

        val dialogLayout = inflater.inflate(R.layout.dialog_change_email,
                window.decorView as ViewGroup, false)

        val newEmailText = dialogLayout.findViewById<TextView>(R.id.new_email_text)
        val confirmEmailText = dialogLayout.findViewById<TextView>(R.id.confirm_email_text)

        // This local alertDialog shadows the field. The callback below closes this input dialog
        // and stores the progress dialog in the field.
        val alertDialog = AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setNegativeButton(R.string.alert_cancel_button, null)
                .show()

        // Runs only when the controller accepts the input. The progress dialog goes into the field
        // so that onUpdateSuccessful or onError can dismiss it.
        val onValidCallback = {
            alertDialog.dismiss()

            this@NewSettingsActivity.alertDialog = AlertDialog.Builder(this@NewSettingsActivity)
                    .setMessage(R.string.loading_dialog_message)
                    .setCancelable(false)
                    .show()

            controller.updateEmail(newEmailText.text.toString())
        }

        // errorRes is a string resource id. It is shown as a long toast while the input dialog
        // stays open, so the user can correct the entry.
        val onValidErrorCallback = { errorRes: Int -> Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show() }

        confirmEmailText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                controller.validateNewEmail(newEmailText.text.toString(), confirmEmailText.text.toString(),
                        onValidCallback, onValidErrorCallback)
            }
            // Returning true marks every editor action as handled, including actions other than
            // Done, so the default IME handling does not run.
            true
        }
    }

    /**
     * Follows the same pattern as the email dialog, with three fields instead of two.
     */
    private fun displayChangePasswordDialog() {
        val inflater = layoutInflater

        val dialogLayout = inflater.inflate(R.layout.dialog_change_password,
                window.decorView as ViewGroup, false)

        val currentPasswordText = dialogLayout.findViewById<TextView>(R.id.current_password_text)
        val newPasswordText = dialogLayout.findViewById<TextView>(R.id.new_password_text)
        val confirmPasswordText = dialogLayout.findViewById<TextView>(R.id.confirm_password_text)

        val alertDialog = AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setNegativeButton(R.string.alert_cancel_button, null)
                .show()

        val onValidCallback = {
            alertDialog.dismiss()

            this@NewSettingsActivity.alertDialog = AlertDialog.Builder(this@NewSettingsActivity)
                    .setMessage(R.string.loading_dialog_message)
                    .setCancelable(false)
                    .show()

            controller.updatePassword(currentPasswordText.text.toString(), newPasswordText.text.toString())
        }

        val onValidErrorCallback = { errorRes: Int -> Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show() }

        confirmPasswordText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Validation receives all three fields, but the update sends only the current and
                // new passwords.
                controller.validateNewPassword(currentPasswordText.text.toString(), newPasswordText.text.toString(),
                        confirmPasswordText.text.toString(), onValidCallback, onValidErrorCallback)
            }
            true
        }
    }

}
