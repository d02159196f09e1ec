/*
 * Shows a policy document in a WebView and, when opened with the fetch-doc-id extra, requires the
 * user to accept it before leaving. onCreate reads that flag to show or hide the accept/decline
 * group. onResume makes this activity the controller's callback and picks loadPolicy or
 * fetchPolicy from the same flag; onPause calls onInactive and drops any wait dialog. The
 * controller answers through onLoadContent, onPolicyAgreedTo and onContinueWithoutAgreedTo, and
 * both of the last two close the screen. In required mode, back, Up and decline only show a
 * persistent snackbar asking for acceptance.
 */
package com.soldavo.android.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.AcceptPolicyController
import com.soldavo.android.controller.AcceptPolicyControllerImpl
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.util.gson.AlertDialogs.displayPleaseWaitDialog
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get

class AcceptPolicyActivity : BaseActivity(), AcceptPolicyController.Callback {

    private val controller: AcceptPolicyController
    private lateinit var webView: WebView
    private var fetchDocId: Boolean = false
    private var alertDialog: AlertDialog? = null

    init {
        // Built in the initializer with the WebService taken from the Koin container, before
        // onCreate runs.
        controller = AcceptPolicyControllerImpl(get(WebService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.accept_policy_activity)

        val rootView = findViewById<View>(R.id.root)
        val statusBarShim = findViewById<View>(R.id.status_bar_shim)
        val navBarShim = findViewById<View>(R.id.nav_bar_shim)
        WindowUtils.applyWindowInsetShims(rootView, statusBarShim, navBarShim)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        webView = findViewById(R.id.webview)

        // A missing intent or extra means view-only mode.
        fetchDocId = intent?.getBooleanExtra("EXTRA_FETCH_DOC_ID", false) ?: false

        if (fetchDocId) {
            findViewById<View>(R.id.accept).setOnClickListener {
                onAcceptClicked(it)
            }
            findViewById<View>(R.id.decline).setOnClickListener {
                onDeclineClicked(it)
            }
            findViewById<View>(R.id.description_group).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.description_group).visibility = View.GONE
        }
    }

    /**
     * Runs on every resume, so the content is requested again each time the screen comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        val impl = controller as AcceptPolicyControllerImpl
        impl.callback = this
        // The policy type extra must be present and be a PolicyType, or this cast throws.
        val policyType = intent.getSerializableExtra("EXTRA_POLICY_TYPE") as PolicyType
        // Read from the intent again, with the same false default as the field set in onCreate.
        impl.fetchDocId = intent.getBooleanExtra("EXTRA_FETCH_DOC_ID", false)
        if (impl.fetchDocId) {
            impl.loadPolicy(policyType)
        } else {
            impl.fetchPolicy(policyType)
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as AcceptPolicyControllerImpl).onInactive()
        // Closes a wait dialog opened by accept so it doesn't stay up while the screen is paused.
        dismissDialog()
    }

    override fun onBackPressed() {
        // Back is blocked while acceptance is required.
        if (fetchDocId) {
            displayMessage(getString(R.string.accept_changes_label))
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val consume: Boolean
        // Up in the toolbar is blocked the same way; other items fall through to the default
        // handling.
        if (fetchDocId && item.itemId == android.R.id.home) {
            displayMessage(getString(R.string.accept_changes_label))
            consume = true
        } else {
            consume = super.onOptionsItemSelected(item)
        }
        return consume
    }

    override fun onLoadContent(webContent: WebContent) {
        supportActionBar?.title = webContent.title
        // The asset base URL lets the HTML refer to bundled asset files by relative path.
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                webContent.content,
                "text/html",
                "utf-8",
                ""
        )
    }

    override fun onPolicyAgreedTo() {
        finish()
    }

    /**
     * Continuing without agreement closes the screen exactly as agreeing does.
     */
    override fun onContinueWithoutAgreedTo() {
        onPolicyAgreedTo()
    }

    fun onError(message: String) {
        // Removes the wait dialog first so the user can read the error and try again.
        dismissDialog()
        displayMessage(message)
    }

    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (ignored: Throwable) {
        }
        // Nulled so a later dismissDialog call does nothing.
        alertDialog = null
    }

    private fun displayMessage(message: String) {
        // Indefinite, so it stays until the user taps OK.
        val snackbar = Snackbar.make(webView, message, Snackbar.LENGTH_INDEFINITE)
        // The action only dismisses the snackbar
        snackbar.setAction(R.string.ok_button_label) { }
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    private fun onAcceptClicked(view: View) {
        // Kept in alertDialog so onError or onPause can close it; on success, onPolicyAgreedTo
        // finishes the activity.
        alertDialog = displayPleaseWaitDialog(this, R.string.updating_label)
        (controller as AcceptPolicyControllerImpl).acceptNewPolicy()
    }

    private fun onDeclineClicked(view: View) {
        // Declining doesn't reach the controller; it only repeats the request to accept.
        displayMessage(getString(R.string.accept_changes_label))
    }
}
