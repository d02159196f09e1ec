/*
 * Exposes library branding, subject lookup, terms-of-use and patron registration calls as suspend
 * functions over one shared WebServiceImpl. Every method follows the same path: it suspends in
 * suspendCancellableCoroutine, builds a callback that turns the KMMServerResponse into a Response
 * through KMMAdapter, and passes a method, URL, optional body and parser to httpClient.execute on
 * either the GraphQL or the REST service. The callback is the only place that resumes the
 * coroutine, whether the answer comes from the server or from the catch block. GraphQL calls POST
 * a QueryUtils-built query to one URL, while REST calls append a fixed path to baseUrl.
 */
package com.soldavo.android.webservices.kmm

import com.soldavo.android.webservices.Response
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.log.KMMLogLevel
import com.soldavo.kmm.library.model.KMMErrorResponseAction
import com.soldavo.kmm.library.model.KMMHttpMethod
import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.webservice.KMMServerResponse
import com.soldavo.kmm.library.webservice.ServerRequestBody.StringBody
import com.soldavo.kmm.library.webservice.WebServiceImpl
import com.soldavo.kmm.library.webservice.graphql.BISAC_FRAGMENT
import com.soldavo.kmm.library.webservice.graphql.BISAC_FRAGMENT_NAME
import com.soldavo.kmm.library.webservice.graphql.BISAC_SUMMARY_FRAGMENT
import com.soldavo.kmm.library.webservice.graphql.LIBRARY_BRANDING_FRAGMENT
import com.soldavo.kmm.library.webservice.graphql.LIBRARY_BRANDING_FRAGMENT_NAME
import com.soldavo.kmm.library.webservice.graphql.QueryUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Wraps the callback-based KMM web services as suspend functions. Each call yields a Response, and
 * a request that throws before it is sent becomes a GENERIC_ERROR response rather than an exception.
 */
class KMMWebService {
    /**
     * Receiver for the bound adapter references, such as kmmAdapter::adaptToSubject, that each
     * callback passes to KMMAdapter.responseToResult. The terms accept, decline and reactivate
     * calls call an instance method on it directly instead.
     */
    val kmmAdapter = KMMAdapter()
    /**
     * Built once per KMMWebService with the Android platform. Every call reads graphQLWebService
     * or restWebService from it, so all requests share the same clients, URLs, headers and
     * loggers.
     */
    val kmmWebService = WebServiceImpl(AndroidKmmPlatform())

    suspend fun getLibraryBranding(): Response {
        // The callback may run before this block returns, as the catch path does, or later from
        // the HTTP client. suspendCancellableCoroutine handles both cases.
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    // After the first resume, isActive is false, so a second callback invocation
                    // is skipped instead of resuming twice. One case is execute reporting a
                    // response and then throwing into the catch block. The check also drops a
                    // response that arrives after the caller was cancelled.
                    cont.resume(KMMAdapter.responseToResult(response, kmmAdapter::adaptToLibraryBranding))
                }
            }
            // Read outside the try so that the catch block can still use its platformLogger.
            val graphQLWebService = kmmWebService.graphQLWebService
            try {
                val operationName = "LibraryBrandingFetchOperation"

                val query =
                    "query $operationName { libraryBranding { ...$LIBRARY_BRANDING_FRAGMENT_NAME } } $LIBRARY_BRANDING_FRAGMENT"

                // POST is used even though this is a read, because the operation name, variables
                // and query travel together in the body that buildQuery produces. The
                // operationName passed here must match the name written into the query text.
                graphQLWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.headers,
                    body = StringBody(QueryUtils.buildQuery(operationName, QueryUtils.EMPTY_VARIABLES, query)),
                    parser = { json -> graphQLWebService.parseLibraryBranding(json) },
                    requestUniqueId = "LIBRARY-BRANDING",
                    callback = callback
                )
            } catch (e: Throwable) {
                // Uses the exception message when there is one, and otherwise a fixed text naming
                // the call.
                graphQLWebService.platformLogger.logMessage(e.message ?: "getLibraryBranding() - EXCEPTION!!!", KMMLogLevel.ERROR)
                // Produces a GENERIC_ERROR response with an empty message and action NONE, so the
                // caller gets a normal Response instead of an exception.
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Fetches one subject by bisacId through the GraphQL service. The id also appears in
     * requestUniqueId, so for bisacId "123" the id is "BISAC-bisacId:123".
     */
    suspend fun getSubject(bisacId: String): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(KMMAdapter.responseToResult(response, kmmAdapter::adaptToSubject))
                }
            }
            val graphQLWebService = kmmWebService.graphQLWebService
            try {
                val operationName = "BisacOperation"
                // The escaped \$bisacId reaches GraphQL as the literal variable $bisacId, while
                // $operationName and $BISAC_FRAGMENT_NAME are Kotlin templates filled in here. The
                // two fragment texts are appended after the operation so the fragment spread can
                // resolve within the same document.
                val query = "query $operationName(\$bisacId: ID!) { bisac(id: \$bisacId) { ...$BISAC_FRAGMENT_NAME } } $BISAC_SUMMARY_FRAGMENT $BISAC_FRAGMENT"
                val variables = JSONObject()
                // The key must equal the variable name declared in the query, without the dollar
                // sign.
                variables.put("bisacId", bisacId)

                graphQLWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.headers,
                    body = StringBody(QueryUtils.buildQuery(operationName, variables, query)),
                    parser = { json -> graphQLWebService.parseBisac(json) },
                    requestUniqueId = "BISAC-bisacId:$bisacId",
                    callback = callback
                )
            } catch (e: Throwable) {
                graphQLWebService.platformLogger.logMessage(e.message ?: "getBisac() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Fetch the latest Terms of Use
     */
    suspend fun fetchTermsOfUse(): Response {
        // Plain GET with no body, and no timeout argument, so execute's default timeout applies.
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(KMMAdapter.responseToResult(response, kmmAdapter::adaptToTermsOfUse))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.GET,
                    url = restWebService.baseUrl + "/v2/terms/latest",
                    parser = { json -> restWebService.parseTermsOfUse(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "fetchTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Accept, decline and reactivate differ only in their path segment. All three use a 5000 ms
     * timeout and share parseTermsActivationStatus and responseToTermsOfUseActivationStatusResult.
     */
    suspend fun acceptTermsOfUse(docId: String): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                // replace binds tighter than +, so only the path literal is rewritten and baseUrl
                // is left unchanged. With docId "abc", the URL becomes baseUrl +
                // "/v2/terms/accept/abc".
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = restWebService.baseUrl + "/v2/terms/accept/{docId}".replace("{docId}", docId),
                    timeoutInMillis = 5000L,
                    parser = { json -> restWebService.parseTermsActivationStatus(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "acceptTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Same request shape as acceptTermsOfUse, posting to the decline path for docId.
     */
    suspend fun declineTermsOfUse(docId: String): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = restWebService.baseUrl + "/v2/terms/decline/{docId}".replace("{docId}", docId),
                    timeoutInMillis = 5000L,
                    parser = { json -> restWebService.parseTermsActivationStatus(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "declineTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Same request shape as acceptTermsOfUse, posting to the reactivate path for docId.
     */
    suspend fun reactivateAccount(docId: String): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = restWebService.baseUrl + "/v2/terms/reactivate/{docId}".replace("{docId}", docId),
                    timeoutInMillis = 5000L,
                    parser = { json -> restWebService.parseTermsActivationStatus(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "reactiveTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Unlike the other terms calls, this one takes no docId and sends a GET. It converts the
     * result with adaptToTermsStatus through responseToResult.
     */
    suspend fun fetchTermsOfUseStatus(): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(KMMAdapter.responseToResult(response, kmmAdapter::adaptToTermsStatus))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.GET,
                    url = restWebService.baseUrl + "/v2/terms/status",
                    timeoutInMillis = 5000L,
                    parser = { json -> restWebService.parseTermsStatus(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "termsOfUseStatus() - EXCEPTION!!!", KMMLogLevel.ERROR)
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * The only call here that passes an errorParser, so a server error body is handled by
     * parseRegistrationError rather than left to execute's default handling.
     */
    suspend fun registerPatronV2(
        libraryId: String,
        libraryCard: String,
        libraryPin: String,
        firstName: String,
        lastName: String,
        email: String?,
        password: String?,
        emailConsent: String,
        notificationConsent: String,
        termsOfUseAccepted: Boolean,
        docId: String
    ): Response {
        return suspendCancellableCoroutine { cont ->
            val callback: (KMMServerResponse) -> Unit = { response ->
                if (cont.isActive) {
                    cont.resume(KMMAdapter.responseToResult(response, kmmAdapter::adaptToRegistration))
                }
            }
            val restWebService = kmmWebService.restWebService
            try {
                // Builds the JSON body by hand, and every string value passes through jsonEscape
                // before it is quoted. Each field ends with a comma except docId, which comes
                // last, so a new field must keep that rule.
                val body = buildString {
                    append("{")
                    append("\"libraryId\":\"${jsonEscape(libraryId)}\",")
                    append("\"libraryCard\":\"${jsonEscape(libraryCard)}\",")
                    append("\"libraryPin\":\"${jsonEscape(libraryPin)}\",")
                    append("\"firstName\":\"${jsonEscape(firstName)}\",")
                    append("\"lastName\":\"${jsonEscape(lastName)}\",")
                    // email and password are nullable. When either is null, the field is written
                    // as a JSON null rather than a quoted string.
                    append("\"email\":${email?.let { "\"${jsonEscape(it)}\"" } ?: "null"},")
                    append("\"password\":${password?.let { "\"${jsonEscape(it)}\"" } ?: "null"},")
                    append("\"emailConsent\":\"${jsonEscape(emailConsent)}\",")
                    append("\"notificationConsent\":\"${jsonEscape(notificationConsent)}\",")
                    // Written without quotes, so it becomes a JSON boolean, true or false, rather
                    // than a string.
                    append("\"termsOfUseAccepted\":${termsOfUseAccepted},")
                    append("\"docId\":\"${jsonEscape(docId)}\"")
                    append("}")
                }
                // There is no timeout argument, so execute's default applies here, unlike the 5000
                // ms terms calls.
                restWebService.httpClient.execute(
                    method = KMMHttpMethod.POST,
                    url = restWebService.baseUrl + "/v2/register",
                    body = StringBody(body),
                    parser = { json -> restWebService.parseRegistrationResult(json) },
                    errorParser = { json -> restWebService.parseRegistrationError(json) },
                    callback = callback
                )
            } catch (e: Throwable) {
                restWebService.logger.platformLogger.logMessage(e.message ?: "registerPatronV2() - EXCEPTION!!!", KMMLogLevel.ERROR)
                // Same fallback as the other calls: the coroutine resumes with GENERIC_ERROR
                // instead of rethrowing.
                callback(KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE))
            }
        }
    }

    // Escapes a value for use inside a JSON string literal.
    private fun jsonEscape(value: String): String =
        value.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
}
