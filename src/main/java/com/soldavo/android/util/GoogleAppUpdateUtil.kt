/*
 * Holds the state that update checks share: one AppUpdateManager built from the application
 * context, the upgrade preferences, and the single install listener that AppUpdateInfoListener
 * swaps in and out. It shows an indefinite snackbar that completes a downloaded update. It also
 * records when the prompt was dismissed, which suppresses the prompt for a month.
 */
package com.soldavo.android.util

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.listener.StateUpdatedListener
import com.soldavo.android.R
import com.soldavo.android.dao.UpgradePreferences
import com.soldavo.android.service.Framework
import java.util.Calendar

class GoogleAppUpdateUtil {

    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(Framework.applicationContext)
    val upgradePreferences = UpgradePreferences()
    /**
     * AppUpdateInfoListener sets and clears this field; null means no listener from here is
     * registered.
     */
    var updateListener: InstallStateUpdatedListener? = null

    fun displayInstallMessage(activity: Activity) {
        try {
            // The activity must contain fragment_container. If that view is missing, make throws
            // and the catch means no message is shown.
            val snackbar: Snackbar = Snackbar.make(
                activity.findViewById(R.id.fragment_container),
                activity.getString(R.string.update_downloaded),
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.setAction(activity.getString(R.string.action_install)) {
                appUpdateManager.completeUpdate()
            }
            snackbar.show()
        } catch (e: Throwable) {
        }
    }

    fun saveDismissDate() {
        try {
            // Stores the current time under the key that AppUpdateInfoListener reads. A nonzero
            // value hides the update flow until one month later.
            upgradePreferences.preferences.edit()
                .putLong(
                    "com.soldavo.preferences:UpgradePreferences:KEY_DISMISS_DATE",
                    Calendar.getInstance().timeInMillis
                )
                .apply()
        } catch (ignore: Throwable) {
        }
    }
}
