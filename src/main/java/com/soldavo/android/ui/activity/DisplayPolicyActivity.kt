/*
 * Shows a policy document in a full-screen WebView and, when the launching intent asks for it,
 * makes the user accept it before leaving. onResume attaches this activity to the controller as
 * its callback and asks it to load the policy from the intent. The controller answers through
 * onLoadContent, onPolicyAgreedTo or onContinueWithoutAgreedTo, and onPause detaches it. In accept
 * mode the back key, the up button and decline all show the same snackbar instead of leaving,
 * while accept shows a wait dialog and hands the request to the controller, whose callbacks finish
 * the screen.
 */
package com.soldavo.android.ui.activity

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.DisplayPolicyController
import com.soldavo.android.controller.DisplayPolicyControllerImpl
import com.soldavo.android.util.displayUpdatingPleaseWaitDialog
import com.soldavo.android.util.extractFetchDocId
import com.soldavo.android.util.updateMaxLinesForHoopla

class DisplayPolicyActivity: BaseActivity(), DisplayPolicyController.Callback {
    /**
     * Created once per activity instance and attached or detached as the callback in onResume and
     * onPause.
     */
    private val controller: DisplayPolicyController = DisplayPolicyControllerImpl()
    /**
     * True puts the screen in accept mode: the buttons are wired, the description is shown, and
     * back and up are blocked.
     */
    private var fetchDocId: Boolean = false
    private lateinit var webView: WebView
    /**
     * Kept so that onPause can dismiss the wait dialog that accept opens.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_fullscreen)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        webView = findViewById(R.id.webview)

        fetchDocId = extractFetchDocId(intent)
        // Click listeners are only attached in accept mode; otherwise the description group is
        // hidden.
        if (fetchDocId) {
            findViewById<View>(R.id.btn_accept).setOnClickListener { view -> onAcceptClicked(view) }
            findViewById<View>(R.id.btn_decline).setOnClickListener { view -> onDeclineClicked(view) }
            findViewById<View>(R.id.description_group).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.description_group).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        controller.onActive(this)
        // Runs on every resume, so the policy is requested again each time the screen returns to
        // the foreground.
        controller.loadPolicy(intent)
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()

        // Any failure from dismiss is ignored, and finally clears the field so a later pause does
        // not touch a stale dialog.
        try {
            alertDialog?.dismiss()
        } catch (throwable: Throwable) {
        } finally {
            alertDialog = null
        }
    }

    override fun getScreenName(): String = ""

    override fun onBackPressed() {
        // In accept mode the back key does not leave; the user only sees the acceptance message.
        if (fetchDocId) {
            displayMessage(getString(R.string.accept_changes_label))
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the home item is blocked; any other item, or a null item, falls through to the
        // default handling.
        if (fetchDocId && item != null && item.itemId == android.R.id.home) {
            displayMessage(getString(R.string.accept_changes_label))
            return true
        }

        // give others the opportunity to handle the click
        return super.onOptionsItemSelected(item)
    }

    override fun onPolicyAgreedTo() {
        finish()
    }

    override fun onLoadContent(webContent: WebContent) {
        supportActionBar?.title = webContent.title
        // Relative links in the content resolve against baseUrl, and historyUrl becomes the
        // history entry for the page.
        webView.loadDataWithBaseURL(
                webContent.baseUrl,
                webContent.content,
                webContent.mime,
                webContent.encoding,
                webContent.historyUrl
        )
    }

    private fun displayMessage(text: String) {
        // LENGTH_INDEFINITE keeps the snackbar up until OK is tapped; the empty action only gives
        // it a button that dismisses it.
        val snackbar = Snackbar
                .make(webView, text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok_button_label) {}
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    override fun onContinueWithoutAgreedTo() {
        finish()
    }

    private fun onAcceptClicked(view: View) {
        // The dialog stays until onPause dismisses it, which also happens when the callback
        // finishes the activity.
        alertDialog = displayUpdatingPleaseWaitDialog(this)
        controller.acceptNewPolicy()
    }

    private fun onDeclineClicked(view: View) {
        displayMessage(getString(R.string.accept_changes_label))
    }
}
