/*
 * Turns a policy type into a styled HTML page in the policy fragment's web view. loadPolicy reads
 * the intent and hands the work to the accept-policy controller. fetchPolicy fetches on a
 * background coroutine, using either the terms use case or a REST document call, and maps success,
 * a server message or any failure to HTML. onLoadContent then runs on the main thread, inserts
 * that HTML and a light- or dark-mode style into the shared template, sets the toolbar title and
 * loads the page. onActive must be called first, because onLoadContent drops content while the
 * callback is null.
 */
package com.soldavo.android.controller

import android.content.Intent
import android.net.Uri
import com.soldavo.android.R
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.DisplayPolicyFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.RestResponseMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisplayPolicyControllerImpl : DisplayPolicyController {

    /**
     * Set by onActive and cleared by onInactive; onLoadContent checks it, so content that arrives
     * after onInactive is discarded.
     */
    var callback: DisplayPolicyController.Callback? = null

    /**
     * A fixed page shell with font faces and styles in the head, then a closing html tag;
     * onLoadContent inserts the page content right after its "</head>".
     */
    private val template = buildString {
        appendLine("<!DOCTYPE html>")
        appendLine("<html lang=\"en\">")
        appendLine("<head>")
        appendLine("<meta charset=\"UTF-8\">")
        appendLine("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
        appendLine("<title>Terms</title>")
        appendLine("<style>")
        appendLine("@font-face {")
        appendLine("font-family: 'OpenSans';")
        // The font URL is only the path part of an android.resource URI, which is a slash followed
        // by the font's resource id.
        appendLine("src: url('${Uri.parse("android.resource://com.soldavo.android/${R.font.policy_open_sans}").path}') format('truetype');")
        appendLine("}")
        appendLine("")
        appendLine("@font-face {")
        appendLine("font-family: 'OpenSansBold';")
        appendLine("src: url('${Uri.parse("android.resource://com.soldavo.android/${R.font.policy_open_sans_bold}").path}') format('truetype');")
        appendLine("}")
        appendLine("")
        appendLine("body {")
        appendLine("padding: 35px;")
        appendLine("line-height: 1.2em;")
        appendLine("font-family: 'OpenSans';")
        appendLine("}")
        appendLine("")
        appendLine("h3 {")
        appendLine("font-family: 'OpenSansBold';")
        appendLine("}")
        appendLine("")
        appendLine("h2 {")
        appendLine("line-height: 1.2")
        appendLine("}")
        appendLine("</style>")
        appendLine("</head>")
        append("</html>")
    }

    /**
     * loadPolicy and acceptNewPolicy run on an accept-policy controller that reports to the same
     * callback.
     */
    private val acceptPolicyController = AcceptPolicyControllerImpl(Framework.instance.webService)

    override fun onActive(callback: Any?) {
        // The callback is shared with the accept-policy controller, so results from either
        // controller reach one listener.
        this.callback = callback as DisplayPolicyController.Callback?
        acceptPolicyController.callback = this.callback
    }

    override fun onInactive() {
        callback = null
        acceptPolicyController.onInactive()
    }

    override fun loadPolicy(intent: Intent) {
        // The policy type extra must be present, because a missing one fails this non-null cast.
        val policyType = intent.getSerializableExtra("EXTRA_POLICY_TYPE") as PolicyType
        acceptPolicyController.fetchDocId = intent.getBooleanExtra("EXTRA_FETCH_DOC_ID", false)
        // The flag defaults to false and is also stored on the accept-policy controller; when set,
        // that controller's loadPolicy runs, otherwise it fetches the policy directly.
        if (acceptPolicyController.fetchDocId) {
            acceptPolicyController.loadPolicy(policyType)
        } else {
            acceptPolicyController.fetchPolicy(policyType)
        }
    }

    override fun acceptNewPolicy() {
        acceptPolicyController.acceptNewPolicy()
    }

    override fun fetchPolicy(type: PolicyType?) {
        // Each call starts a new scope that is not bound to any lifecycle, so a fetch can finish
        // after onInactive, and onLoadContent then finds no callback.
        CoroutineScope(Dispatchers.Default)
            .launch { fetchPolicyBlock(type) }
    }

    private suspend fun fetchPolicyBlock(type: PolicyType?) {
        try {
            val webService = Framework.instance.webService
            // Any type not listed here, including null, gets an ErrorResponse created with no
            // arguments.
            val response = when (type) {
                // The terms of use come from the accept-policy controller's terms fetch.
                PolicyType.TERMS_OF_USE -> acceptPolicyController.fetchTermsPolicyUseCase.invoke(type)
                PolicyType.PRIVACY_POLICY -> {
                    val restWebService = webService.restWebService
                    try {
                        val httpClient = restWebService.httpClient
                        val url = restWebService.urlProvider.baseUrl + "/doc/ANDROID/PRIVACY"
                        // This is an authenticated request whose response is cached under the key
                        // PRIVACY; a thrown error becomes an ErrorResponse, so it is handled below
                        // like a server error.
                        httpClient.execute(
                            Request(
                                url = url,
                                useAuthToken = true,
                                cacheResponseWithKey = "PRIVACY",
                                responseParser = RestResponseMapper(restWebService, 0)
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                }
                PolicyType.LEGACY_TERMS_AND_CONDITIONS -> {
                    val restWebService = webService.restWebService
                    try {
                        val httpClient = restWebService.httpClient
                        val url = restWebService.urlProvider.baseUrl + "/doc/ANDROID/TERMS"
                        // This uses the same request shape as the privacy branch, but for the
                        // terms document, cached under the key TERMS.
                        httpClient.execute(
                            Request(
                                url = url,
                                useAuthToken = true,
                                cacheResponseWithKey = "TERMS",
                                responseParser = RestResponseMapper(restWebService, 0)
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                }
                else -> ErrorResponse()
            }
            when (response) {
                is OkWithDataResponse<*> -> CoroutineScope(Dispatchers.Main).launch {
                    onLoadContent(response.data as String?, type)
                }
                is ErrorResponse -> {
                    // A non-blank server message is shown as one paragraph, so "Not found" becomes
                    // "<p>Not found</p>"; a blank message throws so that the generic error below
                    // is shown.
                    if (response.errorMessage.isNotBlank()) {
                        val errorMessage = response.errorMessage
                        CoroutineScope(Dispatchers.Main).launch {
                            onLoadContent("<p>$errorMessage</p>", type)
                        }
                    } else {
                        throw Exception()
                    }
                }
                else -> throw Exception()
            }
        } catch (e: Throwable) {
            // Every failure in the try block, including the deliberate throws, ends here and shows
            // the localized generic error string instead.
            val genericError = DefaultFrameworkService.getString(R.string.generic_error)
            CoroutineScope(Dispatchers.Main).launch {
                onLoadContent("<p>$genericError</p>", type)
            }
        }
    }

    private fun onLoadContent(content: String?, type: PolicyType?) {
        // Nothing happens when there is no content or no active callback.
        if (content != null && callback != null) {
            var html = content
            val title = when (type) {
                PolicyType.PRIVACY_POLICY -> DefaultFrameworkService.getString(R.string.privacy_policy_label)
                PolicyType.LEGACY_TERMS_AND_CONDITIONS, PolicyType.TERMS_OF_USE -> DefaultFrameworkService.getString(R.string.terms_and_conditions_label)
                else -> ""
            }
            val finalTemplate = StringBuilder()
            finalTemplate.append(template)
            // 7 is the length of "</head>", so the content goes right after the head's closing tag
            // and before "</html>".
            val index = finalTemplate.indexOf("</head>") + 7
            val isAppInDarkMode = Framework.deviceConfiguration.isAppInDarkMode()
            // The mode style is appended after the content: white text in dark mode, grey
            // paragraphs and h3 headings otherwise.
            if (isAppInDarkMode) {
                html += "<style> body,p,strong,h1,h2,h3,h4,li,a { color:WHITE; } </style>"
            } else {
                html += "<style> h3 {color: #4d4d4d;} p { color: #4d4d4d;} </style>"
            }
            finalTemplate.insert(index, html)

            // The callback is read once into a local, so the check and the cast below use the same
            // value.
            val callback = this.callback
            if (callback != null) {
                // The callback must be a DisplayPolicyFragment, because this reaches into its
                // toolbar and web view directly.
                val fragment = callback as DisplayPolicyFragment
                fragment.fragmentHost.hostToolbar?.setTitle(title)
                // With the asset base URL, relative references in the page resolve against the
                // app's assets.
                fragment.webView.loadDataWithBaseURL("file:///android_asset/", finalTemplate.toString(), "text/html", "utf-8", "")
            }
        }
    }
}
