/*
 * Drives a policy-acceptance screen. It checks whether the current terms document is already
 * agreed, fetches and formats policy text for display, and posts the user's agreement back to the
 * gateway. Network work runs in coroutines on Dispatchers.IO, and the shown paths move preference
 * writes and callback calls to Dispatchers.Main. loadPolicy stores docId and then either reports
 * agreement or calls fetchPolicy, whose result flows through onLoadContent or onFetchTermsFailure.
 * acceptNewPolicy posts the stored docId, so it relies on loadPolicy having run first, and
 * failures in either of them end in onTermsFailure.
 */
package com.soldavo.android.controller

import android.content.SharedPreferences
import android.net.Uri

import com.soldavo.android.R
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.bean.WebContent

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

import org.json.JSONObject
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class AcceptPolicyControllerImpl(val webService: WebService) : AcceptPolicyController {

    /**
     * Set by onActive and cleared by onInactive, and every notification checks it for null first,
     * so results that arrive while inactive are dropped.
     */
    var callback: AcceptPolicyController.Callback? = null
    /**
     * Written by loadPolicy, which stores 0 when no document was parsed, and read when
     * acceptNewPolicy builds its request body.
     */
    var docId: Long = 0L
    /**
     * When true, a failed fetch in fetchPolicy ends in onTermsFailure instead of showing the error
     * text as content.
     */
    var fetchDocId = false

    /**
     * HTML shell with an empty body, built once in init; onLoadContent inserts the policy markup
     * right after its <body> tag.
     */
    val template: String
    /**
     * Invoked by fetchPolicy with a policy type, and the type of response it returns decides which
     * branch fetchPolicy takes.
     */
    val fetchTermsPolicyUseCase =
        Koin(Framework.instance.featureFlagService, Framework.instance.termsRepository, webService)

    init {
        // Only the path of these resource URIs goes into the CSS below, so the scheme and host are
        // dropped and each url is just a path such as /<resource id>.
        val openSansUri = Uri.parse("android.resource://com.soldavo.android/${R.font.open_sans}")
        val openSansBoldUri = Uri.parse("android.resource://com.soldavo.android/${R.font.open_sans_bold}")

        template = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "<title>Terms</title>\n" +
                "<style>\n" +
                "@font-face {\n" +
                "font-family: 'OpenSans';\n" +
                "src: url('" + openSansUri.path + "') format('truetype');\n" +
                "}\n" +
                "\n" +
                "@font-face {\n" +
                "font-family: 'OpenSansBold';\n" +
                "src: url('" + openSansBoldUri.path + "') format('truetype');\n" +
                "}\n" +
                "\n" +
                "body {\n" +
                "padding: 35px;\n" +
                "line-height: 1.2em;\n" +
                "font-family: 'OpenSans';\n" +
                "}\n" +
                "\n" +
                "h3 {\n" +
                "font-family: 'OpenSansBold';\n" +
                "}\n" +
                "\n" +
                "h2 {\n" +
                "line-height: 1.2\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "</body>\n" +
                "</html>"
    }

    /**
     * The argument must be an AcceptPolicyController.Callback, because anything else makes this
     * cast throw a ClassCastException.
     */
    override fun onActive(callback: Any) {
        this.callback = callback as AcceptPolicyController.Callback
    }

    override fun onInactive() {
        this.callback = null
    }

    fun acceptNewPolicy() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val gatewayWebService = (webService as WebServiceImpl).gatewayWebService
                val result: Response = try {
                    val body = JSONObject()
                    // Holds whatever loadPolicy last stored, which is 0 if it has not run or found
                    // no document.
                    body.put("docId", docId)
                    gatewayWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = gatewayWebService.urlProvider.agreeToTermsAndConditionsUrl(),
                            jsonBody = body.toString(),
                            useAuthToken = true
                        )
                    )
                } catch (e: Throwable) {
                    // A transport failure becomes an ErrorResponse, which then fails the status
                    // check below and reaches onTermsFailure.
                    ErrorResponse()
                }

                // Any status other than OK_NO_RESPONSE, or a result that is not a GenericResponse,
                // is thrown so the outer catch handles every failure in one place.
                if ((result as GenericResponse).status == ResponseStatus.OK_NO_RESPONSE) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // Records the agreement time and clears NEW_DOC before notifying, and
                        // commit writes the flag synchronously.
                        val prefsDao = AppLinkPrefsDao(6)
                        prefsDao.setLastTermsAndConditionsTimestampCheck(System.currentTimeMillis())
                        (prefsDao.level as SharedPreferences).edit().putBoolean("NEW_DOC", false).commit()
                        callback?.onPolicyAgreedTo()
                    }
                } else {
                    throw Exception()
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    onTermsFailure()
                }
            }
        }
    }

    /**
     * Data responses go to onLoadContent and error responses with a message go to
     * onFetchTermsFailure. Anything else is thrown and replaced with the generic error string.
     */
    fun fetchPolicy(policyType: PolicyType) {
        CoroutineScope(Dispatchers.IO).launch {
            try {

                val response =
                    fetchTermsPolicyUseCase.invoke(policyType)

                when (response) {
                    is OkWithDataResponse<*> -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            // A null payload still reaches onLoadContent, which then does nothing.
                            val data = response.data as String?
                            onLoadContent(data, policyType)
                        }
                    }
                    is ErrorResponse -> {
                        // A blank error message is treated like an unknown response and replaced
                        // with the generic error in the catch below.
                        if (response.errorMessage.isNotBlank()) {
                            CoroutineScope(Dispatchers.Main).launch {
                                val errorMessage = response.errorMessage
                                onFetchTermsFailure(errorMessage, policyType)
                            }
                        } else {
                            throw Exception()
                        }
                    }
                    else -> {
                        throw Exception()
                    }
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    val genericError =
                        FrameworkServiceFactory.getInstance().getString(R.string.generic_error)

                    onFetchTermsFailure(genericError, policyType)
                }
            }
        }
    }

    /**
     * Example: message "Timeout" with fetchDocId false becomes <p>Timeout</p>, which is wrapped in
     * the template unless the type is TERMS_OF_USE.
     */
    private fun onFetchTermsFailure(message: String, policyType: PolicyType) {
        if (fetchDocId) {
            onTermsFailure()
        } else {
            onLoadContent("<p>${message}</p>", policyType)
        }
    }

    /**
     * Does nothing unless both data and a callback are present; otherwise it hands the callback a
     * WebContent holding the localized title.
     */
    fun onLoadContent(data: String?, policyType: PolicyType?) {
        if (data != null && callback != null) {
            var webContent: WebContent

            // A null policyType yields an empty title but still takes the template branch below.
            val title = when (policyType) {
                null -> ""
                PolicyType.TERMS_OF_USE -> Framework.getString(R.string.terms_of_use_title)
                PolicyType.LEGACY_TERMS_AND_CONDITIONS -> Framework.getString(R.string.terms_and_conditions_label)
                PolicyType.PRIVACY_POLICY -> Framework.getString(R.string.privacy_policy_label)
            }

            var html = data

            // TERMS_OF_USE content is passed through as-is, while other types are wrapped in the
            // template with a dark-mode or light-mode style.
            if (policyType != PolicyType.TERMS_OF_USE) {
                val finalHtml = StringBuilder()
                finalHtml.append(template)

                val style = if (Framework.deviceConfiguration.isAppInDarkMode()) {
                    "<style> body,p,strong,h1,h2,h3,h4,li,a { color:WHITE; } </style>"
                } else {
                    "<style> h3 {color: #4d4d4d;} p { color: #4d4d4d;} </style>"
                }
                // Both inserts use the same index, so the later html insert lands before the
                // style, and the body reads <body> + html + style + newline + </body>.
                val insertLocation: Int = finalHtml.indexOf("<body>") + "<body>".length
                finalHtml.insert(insertLocation, style)
                finalHtml.insert(insertLocation, html)
                html = finalHtml.toString()
            }

            webContent = WebContent(html, title, "")

            if (callback != null) {
                callback!!.onLoadContent(webContent)
            }
        }
    }

    /**
     * Clears NEW_DOC and stores an older check time than the success paths do, then notifies
     * onContinueWithoutAgreedTo.
     */
    fun onTermsFailure() {
        val prefsDao = AppLinkPrefsDao(6)
        (prefsDao.level as SharedPreferences).edit().putBoolean("NEW_DOC", false).commit()

        // backdate the last check by six days
        prefsDao.setLastTermsAndConditionsTimestampCheck(System.currentTimeMillis() - 518400000L)

        if (callback != null) {
            callback!!.onContinueWithoutAgreedTo()
        }
    }

    /**
     * Fetches the current terms document and stores its id in docId. It then either reports that
     * the user already agreed or fetches the policy text to show.
     */
    fun loadPolicy(policyType: PolicyType) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val gatewayWebService = (webService as WebServiceImpl).gatewayWebService
                val response: Response = try {
                    gatewayWebService.httpClient.execute(
                        Request(
                            url = gatewayWebService.urlProvider.getCurrentTermsAndConditionsUrl(),
                            useAuthToken = true,
                            // parses the terms document from the response body
                            responseParser = { response: ServerResponse ->
                                val jsonObject = JSONObject(response.responseBody)
                                TermsDoc(jsonObject.optLong("id"), "", jsonObject.optBoolean("agreed"))
                            }
                        )
                    )
                } catch (e: Throwable) {
                    // Any response that is not an OkWithDataResponse fails the cast below and ends
                    // in onTermsFailure.
                    ErrorResponse()
                }

                val result = response as OkWithDataResponse<TermsDoc>

                CoroutineScope(Dispatchers.Main).launch {
                    // optLong and optBoolean default to 0 and false, so a body missing these keys
                    // counts as an unagreed document with id 0.
                    val doc: TermsDoc? = result.data as TermsDoc?
                    docId = doc?.id ?: 0L

                    // An already agreed document gets the same steps as the success path of
                    // acceptNewPolicy: it records the check time, clears NEW_DOC and notifies
                    // onPolicyAgreedTo.
                    if (doc != null && doc.agreed) {
                        val dao = AppLinkPrefsDao(6)
                        dao.setLastTermsAndConditionsTimestampCheck(System.currentTimeMillis())
                        (dao.level as SharedPreferences).edit()
                            .putBoolean("NEW_DOC", false)
                            .commit()
                        if (callback != null) {
                            callback!!.onPolicyAgreedTo()
                        }
                    } else {
                        // not agreed
                        fetchPolicy(policyType)
                    }
                }
            } catch (t: Throwable) {
                // Only failures before the Main hand-off, such as the cast, land here, because
                // exceptions inside the Main coroutine launched above are not caught by this try.
                CoroutineScope(Dispatchers.Main).launch {
                    onTermsFailure()
                }
            }
        }
    }

}
