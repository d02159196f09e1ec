/*
 * Ties a stored post-play audiobook suggestion to the activity's resume and pause events. While
 * resumed, it listens for a suggestion broadcast, reads any saved suggestion from the table helper
 * and asks the user whether to borrow it. Accepting clears the stored suggestion and starts
 * BorrowSuggestionTask on a thread pool with this handler as its listener; declining clears it and
 * logs a cancel event. The registered flag, set on resume and cleared on pause, decides whether a
 * borrow result is still shown. The dialog field lets pause dismiss an open prompt.
 */
package com.soldavo.android.audio

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.AsyncTask
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import android.text.TextUtils
import android.view.View
import com.soldavo.android.R
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder
import com.soldavo.android.bean.BorrowSuggestionResponse
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Suggestion
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.sqlite.AudiobookSuggestionTableHelper
import com.soldavo.android.task.BorrowSuggestionTask
import com.soldavo.android.ui.activity.BaseActivity
import com.soldavo.android.ui.listener.OnSuggestionBorrowedListener

/**
 * Must be added as an observer of a lifecycle for the annotated register and unregister methods to
 * run.
 */
class AudiobookPostPlaySuggestionHandler(private val activity: BaseActivity) : LifecycleObserver, OnSuggestionBorrowedListener {

    private val audiobookSuggestionTableHelper: AudiobookSuggestionTableHelper = AudiobookSuggestionTableHelper(activity.applicationContext)
    private val broadcastReceiver: BroadcastReceiver = PostPlayBroadcastListener()
    /**
     * Only broadcasts with this exact action reach the receiver and trigger a fresh check.
     */
    private val intentFilter: IntentFilter = IntentFilter("AudioService:ACTION_POST_PLAY_SUGGESTION")

    /**
     * Holds only the suggestion prompt, so pause can dismiss it; result and error dialogs are not
     * stored.
     */
    private var dialog: AlertDialog? = null
    private var registered: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        // The flag is set even if registration then fails, and the stored suggestion is checked
        // either way.
        registered = true
        try {
            activity.registerReceiver(broadcastReceiver, intentFilter)
        } catch (ignore: Throwable) {
        }

        checkForSuggestion()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() {
        registered = false
        try {
            // unregisterReceiver throws when the receiver is not registered, for instance after a
            // failed registration on resume; that throwable is swallowed.
            activity.unregisterReceiver(broadcastReceiver)
        } catch (ignore: Throwable) {
        }

        // Dismissing here does not clear the stored suggestion, so it is offered again on the next
        // resume.
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Results arriving after pause are dropped, with nothing shown or logged. A response needs a
     * title and a content id that matches one of the title's contents; otherwise the error dialog
     * shows the response message.
     */
    override fun onSuggestionBorrowed(response: BorrowSuggestionResponse?) {
        if (!registered) {
            return
        }

        if (response != null && response.title != null && response.contentId != null) {
            val content: Content? = response.title.contents.firstOrNull { it.id == response.contentId }
            if (content == null) {
                onSuggestionBorrowFailed(response.message)
                return
            } else if (TextUtils.isEmpty(response.message)) {
                val view = activity.window.decorView.findViewById<View>(android.R.id.content)
                val snackbar = Snackbar.make(view!!, R.string.post_play_suggestion_snackbar_title, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.action_ok) { }
                snackbar.setActionTextColor(Color.WHITE)
                snackbar.show()
            } else {
                AlertDialog.Builder(activity)
                        .setTitle(R.string.post_play_suggestion_snackbar_title)
                        .setMessage(response.message)
                        .setPositiveButton(R.string.action_ok, null)
                        .show()
            }

            // Throwables from this logging, including the !! checks on the ids, are swallowed
            // after the success UI is already shown.
            try {
                FrameworkServiceFactory.getInstance()
                        .logEvent(GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withLabel("Post Play Suggestion Borrow Attempt Successful")
                                .withContentId(content.id!!)
                                .withKindId(response.title!!.kind.id!!)
                                .buildEvent())
            } catch (ignore: Throwable) {
            }

            return
        }

        onSuggestionBorrowFailed(response?.message)
    }

    /**
     * The dialog falls back to the generic error text, but the logged label uses the raw message,
     * which becomes an empty string when null.
     */
    private fun onSuggestionBorrowFailed(message: String?) {
        val errorMessage = if (message.isNullOrEmpty()) activity.getString(R.string.generic_error) else message

        AlertDialog.Builder(activity)
                .setTitle(R.string.error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.action_ok, null)
                .show()

        FrameworkServiceFactory
                .getInstance()
                .logEvent(GoogleAnalyticsHitBuilder()
                        .withCategory("Error")
                        .withAction("Patron Error")
                        .withLabel(message)
                        .buildEvent())
    }

    /**
     * Reads the saved suggestion; nothing is shown when none is stored. Runs on resume and on each
     * received broadcast.
     */
    private fun checkForSuggestion() {
        val suggestion: Suggestion? = audiobookSuggestionTableHelper.retrieveSuggestion()
        if (suggestion != null) {
            handleSuggestion(suggestion)
        }
    }

    /**
     * Both buttons clear the stored suggestion first, so after either answer it is not offered
     * again. The prompt cannot be cancelled with back or an outside touch, so it closes only
     * through yes, no or dismissal on pause.
     */
    private fun handleSuggestion(suggestion: Suggestion) {
        dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.post_play_suggestion_title)
                .setMessage(suggestion.message)
                .setPositiveButton(R.string.action_yes) { _, _ ->
                    audiobookSuggestionTableHelper.clear()
                    // Uses the shared thread pool executor instead of AsyncTask's default serial
                    // one.
                    BorrowSuggestionTask(suggestion, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                .setNegativeButton(R.string.action_no) { _, _ ->
                    audiobookSuggestionTableHelper.clear()
                    // Failures while logging the cancel are ignored; only the content id is
                    // attached, with no kind id.
                    try {
                        FrameworkServiceFactory.getInstance()
                                .logEvent(GoogleAnalyticsHitBuilder()
                                        .withCategory("Player")
                                        .withLabel("Post Play Suggestion Cancel")
                                        .withContentId(suggestion.contentId)
                                        .buildEvent())
                    } catch (ignore: Throwable) {
                    }

                }
                .setCancelable(false)
                .show()
    }

    private inner class PostPlayBroadcastListener : android.content.BroadcastReceiver() {
        /**
         * Each broadcast re-reads the table and does not use the intent's contents.
         */
        override fun onReceive(context: Context?, intent: Intent?) = checkForSuggestion()
    }
}
