/*
 * Turns the status of an authentication Response into the next screen, running on the UI coroutine
 * that loginAuthentication launches. OK hides the login curtain, asks both player widget providers
 * to reload their borrowed_titles view, recaches the splash image, and replaces the login activity
 * with HomeActivity. UPGRADE_APP_REQUIRED opens UpgradeAppActivity with the response message.
 * USER_ACCOUNT_IS_INITIALIZING and every other status show that message in an indefinite snackbar
 * on the login fragment. Each branch returns without effect when callback is null, and the
 * snackbar branches also return when the fragment or its view is gone.
 */
package com.soldavo.android.controller

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManager.Response
import com.soldavo.android.auth.AuthenticationManager.Status.OK
import com.soldavo.android.auth.AuthenticationManager.Status.UPGRADE_APP_REQUIRED
import com.soldavo.android.auth.AuthenticationManager.Status.USER_ACCOUNT_IS_INITIALIZING
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.LoginActivity
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.ui.fragment.LoginFragment
import com.soldavo.android.ui8.activity.UpgradeAppActivity
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.util.updateMaxLinesForHoopla

suspend fun EmailPasswordControllerImpl.loginResult(r: Response) {
    when (r.status) {
        OK -> {
            val loginActivity: LoginActivity = (this.callback ?: return) as LoginActivity
            val loginView: LoginFragment? = loginActivity.getLoginView()
            loginView?.hideWaitingCurtain()
            // Refresh the borrowed titles shown by the player widgets
            try {
                // Widget refresh sits in its own try so a failure there never stops the navigation
                // to HomeActivity below.
                val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(loginActivity)
                appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(
                        ComponentName(loginActivity.packageName, MusicPlayerAppWidgetProvider::class.java.name)
                    ),
                    R.id.borrowed_titles
                )
                appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(
                        ComponentName(loginActivity.packageName, AudiobookPlayerAppWidgetProvider::class.java.name)
                    ),
                    R.id.borrowed_titles
                )
            } catch (t: Throwable) {
            }
            // Recached after login succeeds and before the activity switch.
            recacheSplashScreenImage()
            loginActivity.startActivity(Intent(loginActivity, HomeActivity::class.java))
            // Finishing removes the login screen from the back stack, so Back from HomeActivity
            // does not return to it.
            loginActivity.finish()
        }
        USER_ACCOUNT_IS_INITIALIZING -> {
            val uiCallback: LoginActivity = (this.callback ?: return) as LoginActivity
            val errorMessage: String = r.message
            val loginView: LoginFragment = uiCallback.getLoginView() ?: return
            // A blank message falls back to generic_error, so a status with message "  " still
            // shows readable text.
            val message: String = if (errorMessage.isBlank()) uiCallback.getString(R.string.generic_error) else errorMessage
            // The curtain is hidden before the view check, so a null view leaves the curtain
            // hidden with no snackbar shown.
            loginView.hideWaitingCurtain()
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            // The empty action only gives the user an OK button; tapping it dismisses the
            // snackbar.
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()

        }
        UPGRADE_APP_REQUIRED -> {
            val callback: LoginActivity = (this.callback ?: return) as LoginActivity
            val errorMessage: String = r.message
            // The login activity is not finished here, so leaving the upgrade screen returns to
            // login.
            callback.startActivity(Intent(callback, UpgradeAppActivity::class.java)
                .putExtra(UpgradeAppActivity.EXTRA_ERROR_MESSAGE, errorMessage))
        }
        else -> {
            val uiCallback: LoginActivity = (this.callback ?: return) as LoginActivity
            val errorMessage: String = r.message
            val loginView: LoginFragment = uiCallback.getLoginView() ?: return
            // Same blank-message fallback and snackbar as the initializing branch, covering every
            // status not matched above.
            val message: String = if (errorMessage.isBlank()) uiCallback.getString(R.string.generic_error) else errorMessage
            loginView.hideWaitingCurtain()
            val view: View = loginView.view ?: return
            val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        }
    }
}
