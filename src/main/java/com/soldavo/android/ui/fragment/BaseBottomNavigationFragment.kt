/*
 * Base fragment for bottom-navigation screens that starts content playback, runs terms-of-use
 * prompts, shows a kids-mode toggle in the options menu and reports cast connection state. It owns
 * a PlaybackManager and a controller and answers their callbacks by showing or dismissing one
 * tracked AlertDialog, showing a Snackbar or starting activities, mostly inside
 * ensureActivityAndFragmentState. Kids mode is read from the "kids_mode" boolean column through
 * the controller's scope. previousKidsModeEnabled keeps the last value seen, so onStart, the menu
 * click and the broadcast receiver can call the subclass hook onKidsModeToggled. Playback
 * callbacks and the receiver are registered in onResume and released in onPause.
 */
package com.soldavo.android.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.GenericBottomNavigationController
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.util.displayConnectingDialog
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.displayReadOverWifiErrorDialog
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.bean.v4.AppSetting
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.util.CastInfoProvider
import com.soldavo.android.di.koin.instance.ResolutionContext
import com.soldavo.android.ui.util.decorateMiniPlayer
import com.soldavo.android.ui.util.decorateOptionsMenu

abstract class BaseBottomNavigationFragment : BaseFragment(),
                              GenericBottomNavigationController.Callback,
                              CastInfoProvider,
                              PlaybackManager.Callback {

    /**
     * Created once per fragment instance by the factory and public, so subclasses can start
     * playback through it directly.
     */
    val playbackManager: PlaybackManager = PlaybackManagerFactory.createPlaybackManager()

    /**
     * Every later cast back to ResolutionContext, to reach debugTag or scope, depends on this
     * concrete type.
     */
    private val controller: GenericBottomNavigationController = ResolutionContext(4)

    /**
     * Only one dialog is tracked; assigning a new one drops the old reference, so callbacks call
     * dismissAlertDialog first where an old dialog may still be showing.
     */
    private var alertDialog: AlertDialog? = null

    private var kidsModeMenuItem: MenuItem? = null
    private var kidsModeMenuIcon: ImageView? = null

    /**
     * Last kids-mode value this fragment acted on; compared in onStart so the hook runs only when
     * the stored value changed while the fragment was stopped.
     */
    private var previousKidsModeEnabled: Boolean = false
    /**
     * False only until the first onStart, which turns the options menu on; later starts refresh
     * the icon instead.
     */
    private var menuInitialized: Boolean = false

    private var mediaRouteMenuItem: MenuItem? = null

    /**
     * Any throwable from dismiss is swallowed, and the reference is cleared even when dismiss
     * fails.
     */
    private fun dismissAlertDialog() {
        try {
            alertDialog?.dismiss()
        } catch (ignored: Throwable) {
        }
        alertDialog = null
    }

    /**
     * Accepting shows a loading dialog, then hands the terms, playback manager, content id and
     * mode to the controller; declining only informs the controller.
     */
    override fun onDisplayTermsOfUse(termsDoc: WebContent, contentId: Long, mode: Int) {
        ensureActivityAndFragmentState {
            showTermsOfUseDialog(termsDoc, {
                alertDialog = displayLoadingPleaseWaitDialog(it, "")
                controller.acceptTermsAndPlayContent(termsDoc, playbackManager, contentId, mode)
            }, {
                controller.declineTermsOfUse(termsDoc)
            })
        }
    }

    /**
     * Any loading dialog is closed first; confirming the intro passes the same contentId and mode
     * on to reviewTermsOfUse.
     */
    override fun onTermsOfUseRequired(isUpdate: Boolean, termsDoc: WebContent, contentId: Long, mode: Int) {
        ensureActivityAndFragmentState { _ ->
            dismissAlertDialog()
            showTermsIntroDialog(isUpdate) {
                controller.reviewTermsOfUse(isUpdate, termsDoc, contentId, mode)
            }
        }
    }

    override fun hideTermsDialog() {
        dismissTermsDialog()
    }

    /**
     * Reuses the Snackbar path of onPlaybackError with the generic error text.
     */
    override fun onGenericError(removeTermsDialog: Boolean) {
        if (removeTermsDialog) {
            dismissTermsDialog()
        }
        onPlaybackError(getString(R.string.generic_error))
    }

    override fun onTermsOfUseAlreadyAccepted() {
        showTermsAlreadyAcceptedDialog()
    }

    /**
     * If decorateOptionsMenu throws, mediaRouteMenuItem stays null, so onRequestIntroduction later
     * does nothing, while the rest of the menu is still inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        ensureActivityAndFragmentState {
            try {
                mediaRouteMenuItem = decorateOptionsMenu(it, menu, inflater, this)
            } catch (gpsUnavailable: Throwable) {
            }
            inflater.inflate(R.menu.home, menu)
            kidsModeMenuItem = menu.findItem(R.id.kids_mode)
            // The safe cast leaves the icon null if the action view is not an ImageView. The click
            // listener is needed because taps on an action view are not routed to
            // onOptionsItemSelected.
            kidsModeMenuIcon = kidsModeMenuItem?.actionView as? ImageView
            kidsModeMenuIcon?.setOnClickListener {
                kidsModeMenuItemClicked()
            }
            updateKidsModeMenuItem()
        }
    }

    private fun kidsModeMenuItemClicked() {
        // A valid user is sent to SettingsFragment with KIDS_MODE under "EXTRA_APP_SETTING";
        // otherwise the flag is toggled here.
        if (Framework.instance.user.isValid) {
            val setting = AppSetting.KIDS_MODE
            fragmentHost.addFragment(SettingsFragment().apply {
                arguments = Bundle().apply { putSerializable("EXTRA_APP_SETTING", setting) }
            })
        } else {
            // Example: stored false gives true, which the controller stores.
            // previousKidsModeEnabled is set to true so the next onStart sees no change, the icon
            // turns on and the "on" toast shows before the hook runs.
            val newKidsModeValue = !((controller as ResolutionContext).scope as PostPlayInfoTableHelper)
                .internalGetBooleanValueForColumn("kids_mode")
            controller.setKidsModelEnabled(newKidsModeValue)
            previousKidsModeEnabled = newKidsModeValue
            updateKidsModeMenuItem()
            Toast.makeText(context, if (newKidsModeValue) R.string.kids_mode_on_message else R.string.kids_mode_off_message,
              Toast.LENGTH_SHORT).show()
            onKidsModeToggled()
        }
    }

    abstract fun onKidsModeToggled()

    /**
     * Failures are swallowed and leave the icon as it was.
     */
    private fun updateKidsModeMenuItem() {
        try {
            val isKidsModeEanbled = ((controller as ResolutionContext).scope as PostPlayInfoTableHelper)
                .internalGetBooleanValueForColumn("kids_mode")
            if (isKidsModeEanbled) {
                kidsModeMenuIcon?.setImageResource(R.drawable.ic_kids_mode_on)
            } else {
                kidsModeMenuIcon?.setImageResource(R.drawable.ic_kids_mode_off)
            }
        } catch (ignored: Throwable) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.kids_mode -> kidsModeMenuItemClicked()
            R.id.help -> fragmentHost.addFragment(HelpFragment())
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the controller's debugTag, closes the dialog and unregisters both listeners. Each
     * unregister is wrapped because it throws if nothing was registered.
     */
    override fun onPause() {
        super.onPause()

        (controller as ResolutionContext).debugTag = null
        dismissAlertDialog()

        try {
            playbackManager.unregisterPlaybackCallback()
        } catch (ignored: Throwable) {
        }

        try {
            activity?.unregisterReceiver(kidsModeBroadcastReceiver)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Mirrors onPause. debugTag points at this fragment only between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()

        try {
            playbackManager.registerPlaybackCallback(this)
        } catch (ignored: Throwable) {
        }

        try {
            ContextCompat.registerReceiver(requireContext(), kidsModeBroadcastReceiver, kidsModeIntentFilter, ContextCompat.RECEIVER_EXPORTED)
        } catch (ignored: Throwable) {
        }

        (controller as ResolutionContext).debugTag = this
    }

    /**
     * Example: on the first start the value is only remembered. On a later start with stored true
     * and previous false, previous becomes true and onKidsModeToggled runs once.
     */
    override fun onStart() {
        super.onStart()
        val isKidsModeEnabled = ((controller as ResolutionContext).scope as PostPlayInfoTableHelper)
            .internalGetBooleanValueForColumn("kids_mode")
        if (!menuInitialized) {
            menuInitialized = true
            previousKidsModeEnabled = isKidsModeEnabled
            setHasOptionsMenu(true)
        } else {
            updateKidsModeMenuItem()
            if (previousKidsModeEnabled != isKidsModeEnabled) {
                previousKidsModeEnabled = isKidsModeEnabled
                onKidsModeToggled()
            }
        }
    }

    /**
     * The Snackbar stays until the user taps OK. Its action does nothing more, and a missing view
     * is ignored.
     */
    override fun onPlaybackError(error: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
            try {
                requireView().let {
                    val snackbar = Snackbar.make(it, error, Snackbar.LENGTH_INDEFINITE)
                    snackbar.updateMaxLinesForHoopla()
                    snackbar.setAction(android.R.string.ok) { /* no-op */ }
                    snackbar.show()
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The loading dialog stays up until a callback such as onPlaybackError or a remote-device
     * callback dismisses it.
     */
    fun playContent(title: String, contentId: Long) {
        ensureActivityAndFragmentState {
            alertDialog = displayLoadingPleaseWaitDialog(it, title)
            playbackManager.playContentWithId(contentId)
        }
    }

    /**
     * Returns early when there is no cast button or it is hidden. setSingleTime limits the overlay
     * to one showing.
     */
    override fun onRequestIntroduction() {
        ensureActivityAndFragmentState {
            mediaRouteMenuItem?.let { mediaRouteMenuItem ->
                if (!mediaRouteMenuItem.isVisible) {
                    return@ensureActivityAndFragmentState
                }
                val introductoryOverlay = IntroductoryOverlay.Builder(
                  it, mediaRouteMenuItem)
                  .setTitleText(R.string.cast_tutorial_message)
                  .setSingleTime()
                  .build()
                introductoryOverlay.show()
            }
        }
    }

    override fun isCastEnabled(): Boolean {
        return playbackManager.isCastEnabled()
    }

    /**
     * Always true for these screens.
     */
    override fun isCastableContent(): Boolean {
        return true
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        ensureActivityAndFragmentState {
            startActivity(intent)
        }
    }

    /**
     * The positive choice clears the "wifi_downloads" flag and retries playback of the same
     * content behind a loading dialog. The negative choice does nothing.
     */
    override fun onWifiOnlyDownloadsEnabled(content: PlayableContent) {
        ensureActivityAndFragmentState {
            displayReadOverWifiErrorDialog(it, {
                ((controller as ResolutionContext).scope as PostPlayInfoTableHelper)
                    .internalSetBooleanValueForColumn("wifi_downloads", false)
                alertDialog = displayLoadingPleaseWaitDialog(it, content.title)
                playbackManager.playContentWithId(content.contentId)
            }, { /* no-op */ })
        }
    }

    override fun onUserAccountLocked() {
        ensureActivityAndFragmentState {
            it.startActivity(intentForAccountLockedActivity(it))
        }
    }

    override fun onDownloadStatusChanged(contentId: Long, state: Boolean) {
        // no-op
    }

    override fun onInitiatePlaybackFailed() {
        // no-op
    }

    /**
     * Matches only the kids-mode action string.
     */
    private val kidsModeIntentFilter = IntentFilter().apply {
        addAction("ACTION_KIDS_MODE_TOGGLED")
    }

    private val kidsModeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Re-reads the stored value and calls the hook on every broadcast, even when the value
            // did not change.
            previousKidsModeEnabled = ((controller as ResolutionContext).scope as PostPlayInfoTableHelper)
                .internalGetBooleanValueForColumn("kids_mode")
            updateKidsModeMenuItem()
            onKidsModeToggled()
        }
    }

    override fun onConnectedToRemoteDevice(isUiControl: Boolean, deviceName: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
            // Only BrandedHomeFragment instances decorate the mini player.
            if ((this is BrandedHomeFragment)) {
                decorateMiniPlayer(this, isUiControl, deviceName)
            }
        }
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        ensureActivityAndFragmentState {
            // Passes false for isUiControl, because the device is no longer connected.
            if ((this is BrandedHomeFragment)) {
                decorateMiniPlayer(this, false, deviceName)
            }
        }
    }

    /**
     * Only closes the connecting dialog; no error is shown.
     */
    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
        }
    }

    /**
     * Replaces any open dialog with a connecting dialog, which the connected or failed callbacks
     * later dismiss.
     */
    override fun onConnectingToRemoteDevice(deviceName: String) {
        ensureActivityAndFragmentState {
            dismissAlertDialog()
            alertDialog = displayConnectingDialog(it, deviceName)
        }
    }
}
