/*
 * Decides, on a background dispatcher, whether a fetched update description should start a
 * flexible in-app update, and keeps at most one install-state listener on the shared
 * GoogleAppUpdateUtil. The update starts only if one is available, its version code is above 963,
 * and either no dismiss date is stored or a month has passed since it. When no update flow starts,
 * an already downloaded update gets the install snackbar; otherwise any stored listener is
 * removed. Every error is swallowed.
 */
package com.soldavo.android.util

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.listener.StateUpdatedListener
import com.google.android.play.core.tasks.OnSuccessListener
import java.util.Calendar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppUpdateInfoListener(
    private val dispatcher: CoroutineDispatcher,
    private val util: GoogleAppUpdateUtil,
    private val activity: Activity
) : OnSuccessListener<AppUpdateInfo> {

    override fun onSuccess(info: AppUpdateInfo) {
        // Runs in a new scope on the injected dispatcher, so onSuccess returns at once and the
        // work is not tied to the activity's lifecycle.
        CoroutineScope(dispatcher).launch {
            try {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.availableVersionCode() > 963
                ) {
                    val showUpgradePrompt =
                        (try {
                            // A failed read becomes 0, which counts as never dismissed, so a
                            // preferences error leads to the update flow starting.
                            util.upgradePreferences.preferences.getLong(
                                "com.soldavo.preferences:UpgradePreferences:KEY_DISMISS_DATE",
                                0L
                            )
                        } catch (ignore: Throwable) {
                            0L
                        }).let { dismissDate ->
                            if (dismissDate == 0L) {
                                true
                            } else {
                                // Example: a dismissal on 15 January gives a show date of 15
                                // February, and the flow may start again from that instant.
                                // Calendar clamps the day, so 31 January becomes the end of
                                // February.
                                Calendar.getInstance().apply {
                                    timeInMillis = dismissDate
                                    add(Calendar.MONTH, 1)
                                }.let { showDate ->
                                    showDate.timeInMillis <= Calendar.getInstance().timeInMillis
                                }
                            }
                        }
                    if (showUpgradePrompt) {
                        // check again on update completion
                        val listener = InstallStateUpdatedListener { state ->
                            when (state.installStatus()) {
                                // On terminal states the listener removes itself. If
                                // updateListener was already cleared, the !! throws and the catch
                                // absorbs it.
                                InstallStatus.CANCELED, InstallStatus.FAILED, InstallStatus.INSTALLED ->
                                    try {
                                        util.appUpdateManager.unregisterListener(util.updateListener!!)
                                        util.updateListener = null
                                    } catch (ignore: Throwable) {
                                    }
                                InstallStatus.DOWNLOADED ->
                                    util.displayInstallMessage(activity)
                            }
                        }
                        // Any earlier listener is unregistered first, so repeated onSuccess calls
                        // do not stack callbacks.
                        util.updateListener?.let { util.appUpdateManager.unregisterListener(it) }
                        util.appUpdateManager.registerListener(listener)
                        util.updateListener = listener
                        // The update flow is started on the main dispatcher, apart from the
                        // background work above.
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                util.appUpdateManager.startUpdateFlowForResult(
                                    info, AppUpdateType.FLEXIBLE, activity, 100
                                )
                            } catch (ignore: Throwable) {
                            }
                        }

                        // The dismiss date is reset to 0, so the next check may start the flow
                        // again unless saveDismissDate records a new date.
                        util.upgradePreferences.preferences.edit()
                            .putLong("com.soldavo.preferences:UpgradePreferences:KEY_DISMISS_DATE", 0L)
                            .apply()
                        // The return skips the branch below, which would otherwise unregister the
                        // listener that was just registered.
                        return@launch
                    }
                }

                // This is reached when there is no eligible update or the flow is suppressed. A
                // finished download still gets the install snackbar here.
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    util.displayInstallMessage(activity)
                } else {
                    try {
                        // The !! throws when no listener is stored, and the catch turns that into
                        // a no-op.
                        util.appUpdateManager.unregisterListener(util.updateListener!!)
                        util.updateListener = null
                    } catch (ignore: Throwable) {
                    }
                }
            } catch (ignore: Throwable) {
            }
        }
    }
}
