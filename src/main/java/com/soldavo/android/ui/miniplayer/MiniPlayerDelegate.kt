/*
 * Keeps at most one mini player view and one MiniPlayerControllerImpl working together for a host.
 * onResumed makes this delegate the callback of both and connects the controller's media browser.
 * onPaused removes both callbacks and unregisters the controller. onAudioMediaSessionActive
 * inflates and attaches the view on first use, then updates it. onNoAudioMediaSessionActive
 * detaches it and clears the field, so the next update inflates a fresh view. Terms-of-use and
 * error events become dialogs, a snackbar or an activity launch, and dialog answers go back to the
 * controller inside launchSuspendOnDispatcher.
 */
package com.soldavo.android.ui.miniplayer

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.MiniPlayerController
import com.soldavo.android.controller.MiniPlayerControllerImpl
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.launchOnDispatcher
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla

internal class MiniPlayerDelegate(
    private val host: MiniPlayerHost,
    private val displayTermsDialogsUseCase: DisplayTermsDialogsUseCase
) : MiniPlayer.Callback {

    /**
     * Null while no view is attached; set only by inflateAudioMiniPlayer and cleared only by
     * onNoAudioMediaSessionActive.
     */
    private var miniPlayer: MiniPlayer? = null
    /**
     * Every use casts this to MiniPlayerControllerImpl to reach callback, mediaBrowser,
     * transportControls and the play and terms methods.
     */
    private val controller: MiniPlayerController = MiniPlayerControllerImpl()

    fun onPaused() {
        // Clearing both sides stops view taps and controller events from reaching this delegate
        // while the host is paused.
        miniPlayer?.setCallback(null)
        (controller as MiniPlayerControllerImpl).apply {
            callback = null
            unregister()
        }
    }

    fun onResumed() {
        miniPlayer?.setCallback(this)
        (controller as MiniPlayerControllerImpl).apply {
            callback = this@MiniPlayerDelegate
            with(mediaBrowser) {
                // Any exception from the browser is swallowed, so resuming still completes with
                // the callbacks set.
                try {
                    // A browser that is already connected gets onMediaBrowserConnected called
                    // directly, so state is refreshed without a second connect.
                    if (isConnected) {
                        onMediaBrowserConnected()
                    } else {
                        connect()
                    }
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    override fun onMiniPlayerAction(action: MiniPlayerAction) {
        when (action) {
            MiniPlayerAction.PLAY -> (controller as MiniPlayerControllerImpl).play()
            MiniPlayerAction.PAUSE -> (controller as MiniPlayerControllerImpl).transportControls?.pause()
            // Disconnects the browser and then stops playback. The also block removes the view
            // even if disconnect threw.
            MiniPlayerAction.TERMINATE ->
                (controller as MiniPlayerControllerImpl).apply {
                    try {
                        mediaBrowser.disconnect()
                    } catch (ignore: Throwable) {
                    }
                    transportControls?.stop()
                    launchOnDispatcher {
                    }
                }.also {
                    onNoAudioMediaSessionActive()
                }
        }
    }

    fun onAudioMediaSessionActive(data: MiniPlayerData) {
        (miniPlayer ?: inflateAudioMiniPlayer()).update(data)
    }

    /**
     * Inside a try, so a failed detach cannot skip the clearing below.
     */
    fun onNoAudioMediaSessionActive() {
        miniPlayer?.apply {
            try {
                setCallback(null)
                // The cast holds because inflateAudioMiniPlayer only stores MiniPlayerView
                // instances.
                host.detachMiniPlayer(this as View)
            } catch (ignore: Throwable) {
            }
        }.also {
            // Runs even when miniPlayer was already null, so the field always ends up null.
            miniPlayer = null
        }
    }

    fun onDisplayTermsOfUse(termsDoc: WebContent) {
        // The two lambdas are the accept and decline answers, and each passes the same termsDoc to
        // the controller.
        displayTermsDialogsUseCase.showTermsOfUseDialog(
            termsDoc,
            { launchSuspendOnDispatcher { (controller as MiniPlayerControllerImpl).acceptTermsAndResumeContent(termsDoc) } },
            { launchSuspendOnDispatcher { (controller as MiniPlayerControllerImpl).declineTermsOfUse(termsDoc) } }
        )
    }

    fun onTermsOfUseRequired(showIntro: Boolean, termsDoc: WebContent) {
        // Acknowledging the intro moves on to the review step with the same showIntro flag and
        // document.
        displayTermsDialogsUseCase.showTermsIntroDialog(showIntro) {
            launchSuspendOnDispatcher {
                (controller as MiniPlayerControllerImpl).run {
                    reviewTermsOfUse(showIntro, termsDoc)
                }
            }
        }
    }

    fun onTermsOfUseAlreadyAccepted() {
        displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog()
    }

    fun onUserAccountLocked() {
        host.context.startActivity(intentForAccountLockedActivity(host.context))
    }

    fun onGenericError(dismissDialogs: Boolean) {
        // Any failure in dismissing dialogs or showing the snackbar is swallowed.
        try {
            // make sure any modal dialogs are dismissed
            if (dismissDialogs) {
                displayTermsDialogsUseCase.clearDialogs()
            }
            // notify the user
            Snackbar.make(host.anchorView, host.context.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                .apply { updateMaxLinesForHoopla() }
                .setAction(android.R.string.ok) { }
                .show()
        } catch (ignore: Throwable) {
        }
    }

    fun hideTermsDialog() {
        displayTermsDialogsUseCase.clearDialogs()
    }

    private fun inflateAudioMiniPlayer(): MiniPlayer =
        MiniPlayerView(host.context).apply {
            // The field is set before attaching, so later updates reuse this view instead of
            // inflating another.
            miniPlayer = this
            setCallback(this@MiniPlayerDelegate)
            host.attachMiniPlayer(this as View)
        }
}
