/*
 * Lets the user enter a code that links TV devices to their account. Tapping the link button swaps
 * it for a progress bar, hides the keyboard and sends the typed code to the controller. The
 * controller answers through onAccountsLinked, onAccountsLinkedFailed or onEmptyToken, and each of
 * these restores the button through hideLoading. On success the screen turns into a confirmation
 * and the same button closes it. The controller is attached only while the activity is resumed.
 */
package com.soldavo.android.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.controller.AuthenticationController
import com.soldavo.android.controller.AuthenticationControllerImpl

class LinkTvDevicesActivity : BaseActivity(), AuthenticationController.Callback {
    /**
     * Assigned in onCreate; every call goes through ?., so nothing happens if it is null.
     */
    var controller: AuthenticationController? = null
    var rendezvousCodeEntry: EditText? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    var progressBar: View? = null
    var linkButton: Button? = null
    /**
     * Assigned in onCreate, before any click can reach onLinkClicked.
     */
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_linktv)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.link_tv_devices)
        controller = AuthenticationControllerImpl()
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        rendezvousCodeEntry = findViewById(R.id.code) as EditText
        titleView = findViewById(R.id.title) as TextView
        // This id comes from the material library's R, not the app's own R.
        messageView = findViewById(com.google.android.material.R.id.message) as TextView
        progressBar = findViewById(R.id.progress_bar)

        linkButton = findViewById(R.id.link_button) as Button
        linkButton?.setOnClickListener { onLinkClicked() }
    }

    override fun getScreenName(): String = "Link TV Device"

    override fun onResume() {
        super.onResume()
        controller?.onActive(this)
    }

    override fun onPause() {
        super.onPause()
        controller?.onInactive()
    }

    override fun onAccountsLinked() {
        hideLoading()
        titleView?.text = getString(R.string.title_accounts_linked)
        messageView?.text = getString(R.string.message_accounts_linked)
        rendezvousCodeEntry?.visibility = View.GONE
        linkButton?.text = getString(R.string.label_close)
        // Replacing the listener turns the link button into a close button, and the hidden code
        // entry prevents a second link attempt.
        linkButton?.setOnClickListener { finish() }
    }

    override fun onAccountsLinkedFailed(errorMessage: String) {
        hideLoading()
        // The error is shown inline on the code field; the controller's errorMessage is not
        // displayed.
        rendezvousCodeEntry?.error = getString(R.string.error_link_code)
    }

    override fun onEmptyToken(theDetails: Int) {
        hideLoading()
        rendezvousCodeEntry?.error = getString(R.string.error_invalid_code)
    }

    /**
     * Undoes the swap made in onLinkClicked so the user can try again.
     */
    private fun hideLoading() {
        progressBar?.visibility = View.GONE
        linkButton?.visibility = View.VISIBLE
    }

    private fun onLinkClicked() {
        // The button is hidden while the request runs, so it cannot be tapped a second time.
        progressBar?.visibility = View.VISIBLE
        linkButton?.visibility = View.GONE

        // A failure to hide the keyboard is ignored and does not stop the request.
        try {
            inputMethodManager.hideSoftInputFromWindow(rendezvousCodeEntry?.windowToken, 0)
        } catch (throwable: Throwable) {
        }
        // The entered text is passed on as typed, without trimming.
        controller?.linkRendezvousTokenToPatron(rendezvousCodeEntry?.text.toString())
    }
}
