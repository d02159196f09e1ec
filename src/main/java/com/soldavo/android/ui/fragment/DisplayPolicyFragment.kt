/*
 * Shows a policy document as HTML in a WebView. On resume the fragment registers with the
 * controller, reads the policy type from its arguments and asks the controller to fetch it. The
 * controller answers through onLoadContent, which sets the toolbar title and loads the HTML. On
 * smartphones, inflateView also sets the system bar icon colour for the current theme and sizes
 * shim views to the system bar and keyboard insets. Agreeing or continuing without agreeing pops
 * the fragment off the back stack.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.DisplayPolicyController
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.controller.DisplayPolicyControllerImpl

class DisplayPolicyFragment : BaseFragment(), DisplayPolicyController.Callback {

    /**
     * Dismissed and cleared by dismissDialog on pause and on error.
     */
    private var alertDialog: AlertDialog? = null
    private val controller: DisplayPolicyController = DisplayPolicyControllerImpl()

    /**
     * This is assigned in inflateView. displayMessage and onLoadContent throw if they run before
     * that.
     */
    internal lateinit var webView: WebView

    /**
     * Failures from dismiss are ignored, and the reference is cleared either way.
     */
    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (t: Throwable) {
        }
        alertDialog = null
    }

    private fun displayMessage(message: String) {
        // The indefinite snackbar stays until the user taps OK. The empty action only lets
        // Snackbar's default dismiss-on-action close it.
        val snackbar = Snackbar.make(webView, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.ok_button_label) { }
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = inflater.inflate(R.layout.display_policy_fragment, container, false)

        webView = inflated.findViewById(R.id.webview)

        val container: View = inflated.findViewById(R.id.container)

        val statusBarShim = inflated.findViewById<View?>(R.id.status_bar_shim)
        val navigationBarShim = inflated.findViewById<View?>(R.id.nav_bar_shim)
        val navigationBarShimStart = inflated.findViewById<View?>(R.id.nav_bar_shim_side_start)
        val navigationBarShimEnd = inflated.findViewById<View?>(R.id.nav_bar_shim_side_end)

        val activity = activity
        try {
            val deviceConfiguration = Framework.deviceConfiguration
            if (deviceConfiguration.isSmartphone(false)) {
                if (activity != null) {
                    val window = activity.window
                    if (window != null) {
                        // Dark icons are requested on both the status bar and the navigation bar
                        // when the device is not in dark mode.
                        val setLightStatusBar =
                            !deviceConfiguration.isDeviceInDarkMode()
                        val windowInsetsController =
                            WindowInsetsControllerCompat(window, window.decorView)
                        windowInsetsController.isAppearanceLightStatusBars =
                            setLightStatusBar
                        windowInsetsController.isAppearanceLightNavigationBars =
                            setLightStatusBar
                    }
                }

                // Size the shims to the system bar and keyboard insets
                ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // The bottom shim takes the larger of the navigation bar and keyboard insets,
                    // so it also covers an open keyboard. For example, a 48 px bar with a 900 px
                    // keyboard gives a height of 900.
                    val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
                    statusBarShim?.updateLayoutParams { height = systemBars.top }
                    navigationBarShim?.updateLayoutParams { height = maxOf(systemBars.bottom, ime.bottom) }
                    navigationBarShimStart?.updateLayoutParams { width = systemBars.left }
                    navigationBarShimEnd?.updateLayoutParams { width = systemBars.right }
                    // The insets are returned unconsumed, so child views still receive them.
                    insets
                }

                // Insets are only dispatched to an attached view. If the container is not attached
                // yet, the request waits for attach, and the listener removes itself so it fires
                // only once.
                if (container.isAttachedToWindow) {
                    container.requestApplyInsets()
                } else {
                    container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            v.removeOnAttachStateChangeListener(this)
                            ViewCompat.requestApplyInsets(v)
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                        }
                    })
                }
            }
        } catch (e: Exception) {
        }

        // The view is returned even if the bar or inset setup above threw, because that catch
        // swallows any exception.
        return inflated
    }

    fun onError(message: String) {
        dismissDialog()
        displayMessage(message)
    }

    override fun onPolicyAgreedTo() {
        fragmentHost.popBackStack()
    }

    override fun onContinueWithoutAgreedTo() {
        fragmentHost.popBackStack()
    }

    override fun onLoadContent(webContent: WebContent) {
        fragmentHost.hostToolbar?.title = webContent.title
        // With the asset base URL, relative links and resources in the content resolve against the
        // app's assets. An empty history URL is passed.
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            webContent.content,
            "text/html",
            "utf-8",
            ""
        )
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()

        controller.onActive(this)

        var policyType: PolicyType? = null

        try {
            // Missing arguments or a missing extra make the cast of null throw. The catch leaves
            // policyType null, and null is what fetchPolicy then receives.
            policyType = arguments?.getSerializable("EXTRA_POLICY_TYPE") as PolicyType
        } catch (t: Throwable) {
        }

        // The policy is fetched again on every resume.
        controller.fetchPolicy(policyType)
    }

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }
}
