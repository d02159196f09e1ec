/*
 * Lets the user enter a rendezvous code and link it through an AuthenticationController, then
 * switches the screen to a success state. inflateView binds the views and the click listener. A
 * click shows progress, rejects an empty code at once, or else starts the link request on an IO
 * coroutine. The controller reports the outcome through the Callback methods, which hide the
 * progress again. The callback is registered in onResume and cleared in onPause.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.controller.AuthenticationController
import com.soldavo.android.controller.AuthenticationControllerImpl
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LinkTvDevicesFragment : BaseFragment(), AuthenticationController.Callback {

    /**
     * Each fragment instance creates its own controller here rather than receiving a shared one.
     */
    private val controller: AuthenticationController = AuthenticationControllerImpl()

    private lateinit var inputMethodManager: InputMethodManager

    private var softInputMode: Int? = null

    /**
     * These view references stay null until setup runs, and the safe calls below then do nothing,
     * so a missing view id fails silently instead of crashing.
     */
    private var rendezvousCodeEntry: EditText? = null
    private var linkButton: Button? = null
    private var progressBar: View? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null

    /************
     * LIFECYCLE
     ************/

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(getString(R.string.link))

        controller.onActive(this)
    }

    override fun onPause() {
        // onResume registers this fragment as the controller's callback and it is cleared here, so
        // it is set only while the fragment is resumed.
        super.onPause()

        controller.onInactive()
    }

    /************
     * INITIALIZATION
     ************/

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
                R.layout.link_device,
                container,
                false
        )

        val context = view.context

        // This lateinit field is first assigned here, so showLoading must not be reached before
        // inflateView has run.
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        setup(view)

        return view
    }

    private fun setup(view: View) {
        rendezvousCodeEntry = view.findViewById<EditText>(R.id.code_entry)
        titleView = view.findViewById<TextView>(R.id.title)
        messageView = view.findViewById<TextView>(R.id.message)

        progressBar = view.findViewById<View>(R.id.progress_bar)

        linkButton = view.findViewById<Button>(R.id.link_button)
        linkButton?.setOnClickListener {
            onLinkClicked()
        }
    }

    /************
     * UI ACTIONS
     ************/

    private fun onLinkClicked() {

        // Loading is shown before the empty check, so the empty branch depends on onEmptyToken
        // calling hideLoading to bring the button back.
        showLoading()

        val token = rendezvousCodeEntry?.text.toString()

        if (TextUtils.isEmpty(token)) {
            // the callback is only set while the fragment is resumed
            onEmptyToken(R.string.empty_token)
        } else {
            // The request runs off the main thread, and its result does not come back as a return
            // value but through onAccountsLinked or onAccountsLinkedFailed.
            CoroutineScope(Dispatchers.IO).launch {
                controller.linkRendezvousTokenToPatron(token)
            }
        }
    }

    private fun onDoneClicked() {
        fragmentHost.popBackStack()
    }

    /************
     * CALLBACKS FROM CONTROLLERS
     ************/

    override fun onEmptyToken(stringId: Int) {
        hideLoading()
        rendezvousCodeEntry?.error = getString(stringId)
    }

    override fun onAccountsLinked() {

        hideLoading()

        // update view with success

        titleView?.text = getString(R.string.success_title_label)
        messageView?.text = getString(R.string.rendezvous_success_message)

        rendezvousCodeEntry?.visibility = View.GONE

        linkButton?.text = getString(R.string.done_label)
        // The same button is reused as Done, and its listener is replaced so that later clicks pop
        // the back stack instead of submitting the code again.
        linkButton?.setOnClickListener {
            onDoneClicked()
        }
    }

    override fun onAccountsLinkedFailed(errorMessage: String) {

        hideLoading()

        // A fixed error string is shown on the entry field, and because hideLoading has restored
        // the button, the user can edit the code and retry.
        rendezvousCodeEntry?.error = getString(R.string.failed_rendezvous_code)
    }


    /************
     * UI CHANGES
     ************/

    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        // Hiding the button while loading means the code cannot be submitted a second time until a
        // callback restores it.
        linkButton?.visibility = View.GONE

        // Any failure to hide the keyboard is swallowed, so it cannot interrupt the link attempt
        // that follows.
        try {
            inputMethodManager.hideSoftInputFromWindow(rendezvousCodeEntry?.windowToken, 0)
        } catch (throwable: Throwable) {
            // ignore
        }
    }

    private fun hideLoading() {
        progressBar?.visibility = View.GONE
        linkButton?.visibility = View.VISIBLE
    }

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

}
