/*
 * Shows a help page in a WebView whose address comes from a controller. On each resume the
 * fragment registers with the controller and, if no page has loaded yet for the current view, asks
 * it for the help doc info. The reply, onHelpDocInfo, sets the toolbar title and loads the URL.
 * After every finished page load, the WebViewClient runs a script that sets the viewport and
 * forces text wrapping. The legacy client also turns one special link into the system settings
 * screen for this app. Errors show a toast and pop the fragment off the back stack.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.soldavo.android.controller.DisplayHelpPageControllerImpl
import com.soldavo.android.ui.ebook.ContextDelegateImpl

import com.soldavo.android.R
import com.soldavo.android.controller.DisplayHelpPageController

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment

class DisplayHelpPageFragment : BaseFragment(), DisplayHelpPageController.Callback {

    /**
     * Adds link handling to the word-wrap client. A URL whose last path segment matches
     * LAUNCH_APP_SETTINGS, ignoring case (for example ".../Launch_App_Settings"), opens the app's
     * details settings. Every other URL returns false, so the WebView loads it itself.
     */
    class LegacyWordWrapWebViewClient(private val fragment: DisplayHelpPageFragment) : WordWrapWebViewClient(fragment) {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The double bang throws if the WebView passes a null request.
            val uri = request!!.url;
            val lastSegment: String? = uri.lastPathSegment;

            // A null last segment, such as for a URL with no path, makes the safe call yield null,
            // which is not equal to true, so the link is not intercepted.
            if(lastSegment?.equals(LAUNCH_APP_SETTINGS, true) == true) {
                val activity = fragment.activity;

                if(activity != null) {
                    val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // This builds a "package:<packageName>" URI, which tells the details settings
                    // screen which app to show.
                    val uri: Uri = Uri.fromParts("package", activity.packageName, null);

                    settingsIntent.data = uri
                    activity.startActivity(settingsIntent)
                }
                // The link is reported as handled even when no activity is attached, so the
                // WebView never tries to navigate to it.
                return true;
            }
            return false;
        }
    }

    /**
     * Calls back into the owning fragment after every finished page load, so the wrapping script
     * runs again on each navigation.
     */
    open class WordWrapWebViewClient(private val fragment: DisplayHelpPageFragment) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if(view != null) {
                fragment.injectWordWrapCSS(view)
            }
        }
    }

    /**
     * The script runs inside a self-invoking function wrapped in try/catch. A page that lacks a
     * head element, or that throws, is left as it is instead of raising a script error.
     */
    private val WORD_WRAP_SCRIPT = "(function() {" +
            "try {" +

            // Add viewport meta tag for proper scaling
            "var viewport = document.querySelector('meta[name=viewport]');" +
            "if (viewport) {" +
            "  viewport.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes');" +
            "} else {" +
            "  var meta = document.createElement('meta');" +
            "  meta.name = 'viewport';" +
            "  meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes';" +
            "  var head = document.getElementsByTagName('head')[0];" +
            "  if (head) head.appendChild(meta);" +
            "}" +

            // Ensure proper word wrapping
            "var style = document.createElement('style');" +
            "style.innerHTML = 'html, body { overflow-x: hidden !important; max-width: 100vw !important; } " +
            "* { max-width: 100% !important; box-sizing: border-box !important;     overflow-wrap: anywhere !important; word-break: break-word !important; } " +
            "p, div, span, a, li, td, th, h1, h2, h3, h4, h5, h6 { white-space: normal !important; } " +
            "table { table-layout: fixed !important; width: 100% !important; } " +
            "pre, code { white-space: pre-wrap !important; } " +
            "img, video { max-width: 100% !important; height: auto !important; } " +
            "';" +
            "if (document.head) document.head.appendChild(style);" +

            "} catch(e) {}" +
            "})()"

    companion object {
        private const val LAUNCH_APP_SETTINGS = "launch_app_settings";
    }

    /**
     * This is created in inflateView, so the safe calls in onPause and onResume do nothing until a
     * view has been inflated.
     */
    private var controller: DisplayHelpPageController? = null

    /**
     * This is reset on every inflate and set only in onHelpDocInfo. As a result, a recreated view
     * requests the help doc again in onResume, and a resume after a successful load does not.
     */
    private var initialized = false

    /**
     * The title is kept so onResume can restore the toolbar title. It stays empty until the info
     * arrives.
     */
    private var title: String = ""

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceSstate: Bundle?): View {
        val inflated = inflater.inflate(R.layout.webview_fragment, container, false)
        initialized = false
        // Missing arguments or a missing flag both select the legacy client.
        val useCompat: Boolean = arguments?.getBoolean("EXTRA_LEGACY_WEB_CLIENT", true) ?: true
        controller = DisplayHelpPageControllerImpl(ContextDelegateImpl(requireContext()))

        val webView: WebView = inflated.findViewById(R.id.webview)
        this.webView = webView

        if(useCompat) {
            webView.webViewClient = LegacyWordWrapWebViewClient(this)
        } else {
            webView.webViewClient = WordWrapWebViewClient(this)
        }

        Framework.instance.businessAnalyticsService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.HOW_TO))
        return inflated
    }

    fun injectWordWrapCSS(view: WebView?) {
        // The script's result is ignored because the callback is null.
        view?.evaluateJavascript(WORD_WRAP_SCRIPT, null)
    }

    override fun onDestroyView() {
        // The WebView is destroyed and the reference cleared. This makes the webView != null guard
        // in onHelpDocInfo skip replies that arrive after the view is gone.
        webView?.let {
            it.destroy()
            webView = null
        }
        super.onDestroyView()
    }


    private var webView: WebView? = null

    override fun onError() {
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
        fragmentHost.popBackStack()
    }

    override fun onHelpDocInfo(pageTitle: String, baseUrl: String) {
        // A reply for a destroyed or detached view is dropped, and initialized stays false, so the
        // next resume requests it again.
        if (isAdded && view != null && webView != null) {
            initialized = true
            title = pageTitle
            // Failures from the toolbar update or loadUrl are swallowed, and initialized stays
            // true.
            try {
                fragmentHost.setToolbarTitle(title)
                webView?.loadUrl(baseUrl)
            } catch (t: Throwable) {}
        }
    }

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()

        controller?.onInactive()
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(title)
        
        // The fragment registers as the callback before requesting, so the reply can reach it.
        // onPause calls onInactive to undo this.
        controller?.onActive(this)

        if (!initialized) {
            val bundle = arguments
            controller?.getHelpDocInfo(bundle)
        }
    }
}
