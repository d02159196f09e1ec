/*
 * Exposes suspend calls that fetch a subject and the library branding over GraphQL, and that
 * fetch, check, accept, decline or reactivate terms of use and register a patron over REST paths
 * under /v2. Every method follows one pattern: it builds a callback that converts the server
 * response through kmmAdapter, hands that callback to execute on a ResolutionContext taken from
 * the shared Koin instance, and suspends until the callback resumes the coroutine. The GraphQL
 * calls read their executor, URL, method, headers and logger from the Koin's logger, cast to
 * Request.Builder. The REST calls read their executor, base URL and logger from its
 * instanceRegistry, cast to BoundsRule. An exception thrown inside the try while building or
 * sending a request is logged and turned into a GENERIC_ERROR response fed to the same callback.
 */
package o.com.soldavo.android.webservices.kmm

import androidx.compose.ui.text.font.`TypefaceCompatApi26$toAndroidString$1`
import com.soldavo.android.ui.leanback.graphics.BoundsRule

import com.soldavo.android.ui.material.datepicker.CalendarStyle

import androidx.compose.ui.draw.`CacheDrawScope$onDrawBehind$1`
import com.bumptech.glide.load.`Option$1`
import o.com.soldavo.android.bean.BrandingData
import o.com.soldavo.android.bean.RegistrationResult
import o.com.soldavo.android.bean.Subject
import o.com.soldavo.android.bean.TermsOfUseActivationStatusResult
import o.com.soldavo.android.bean.TermsOfUseData
import o.com.soldavo.android.bean.TermsStatusResult
import o.com.soldavo.kmm.library.json.JSONObject
import o.com.soldavo.kmm.library.log.KMMLogLevel
import o.com.soldavo.kmm.library.model.KMMBisac
import o.com.soldavo.kmm.library.model.KMMErrorResponseAction
import o.com.soldavo.kmm.library.model.KMMHttpMethod
import o.com.soldavo.kmm.library.model.KMMHttpResponseStatus
import o.com.soldavo.kmm.library.model.KMMLibraryBranding
import o.com.soldavo.kmm.library.model.KMMRegistrationResult
import o.com.soldavo.kmm.library.model.KMMTermsOfUse
import o.com.soldavo.kmm.library.model.KMMTermsOfUseActivationStatusResult
import o.com.soldavo.kmm.library.model.KMMTermsStatus
import o.com.soldavo.kmm.library.webservice.KMMServerResponse
import o.com.soldavo.kmm.library.webservice.`RestWebServiceImpl$fetchTermsOfUse$1`
import o.com.soldavo.kmm.library.webservice.ServerRequestBody
import o.com.soldavo.kmm.library.webservice.graphql.QueryUtils
import kotlin.collections.SetsKt
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.di.koin.instance.ResolutionContext

/**
 * The only state is the two fields, which are created once per instance and read by every method;
 * each call builds its own callback, query and body.
 */
class KMMWebService {

    /**
     * Turns each KMMServerResponse into a Kotlin Result holding an app bean. Most calls pass
     * responseToResult one of its adaptTo functions, while accept, decline and reactivate use its
     * activation-status converter.
     */
    val kmmAdapter: KMMAdapter = KMMAdapter()

    /**
     * Built from a fresh CalendarStyle and never called directly; the methods only read its logger
     * and instanceRegistry properties, which must hold a Request.Builder and a BoundsRule, or the
     * casts fail.
     */
    val kmmWebService: Koin = Koin(CalendarStyle())

    /**
     * Resolves with the Subject for one id by posting the BisacOperation GraphQL query, passing
     * execute a cache key that contains the id.
     */
    suspend fun getSubject(bisacId: String): Result<Subject> {
        // suspendCancellableCoroutine keeps the caller suspended until the callback calls
        // resumeWith; the method body itself never produces the value.
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMBisac>) -> Unit = { response ->
                if (continuation.isActive) {
                    // The isActive check drops a response that arrives after the caller was
                    // cancelled or after the continuation was already resumed, because resuming a
                    // continuation a second time throws.
                    continuation.resumeWith(kmmAdapter.responseToResult(response, kmmAdapter::adaptToSubject))
                }
            }

            // These casts run before the try, so a ClassCastException here is not turned into a
            // GENERIC_ERROR response but propagates out of the suspend call.
            val logger = kmmWebService.logger as Request.Builder
            try {
                // The dollar signs are escaped so that Kotlin keeps $bisacId as a literal GraphQL
                // variable instead of a string template. The fragment name spread inside bisac
                // must match the fragment definition appended after it.
                val query = "query BisacOperation(\$bisacId: ID!) { bisac(id: \$bisacId) { ..." +
                        SetsKt.BISAC_FRAGMENT_NAME + " } } " + SetsKt.BISAC_SUMMARY_FRAGMENT + " " +
                        SetsKt.BISAC_FRAGMENT
                val variables = JSONObject()
                variables.put("bisacId", bisacId)
                // The operation name passed here must equal the one declared in the query text.
                // The variables object carries the single bisacId that the query declares as ID!.
                val requestBody = QueryUtils.buildQuery("BisacOperation", variables, query)
                // Example: bisacId ABC123 gives the cache key BISAC-bisacId:ABC123, so different
                // ids never share a key.
                val cacheKey = "BISAC-bisacId:" + bisacId

                // GraphQL request against the endpoint held by the logger builder
                (logger.url as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        logger.method as String,
                        headers = logger.tags as Map<String, String>,
                        body = ServerRequestBody.StringBody(requestBody),
                        parser = `TypefaceCompatApi26$toAndroidString$1`(1, logger),
                        cacheKey = cacheKey,
                        callback = callback)
            } catch (throwable: Throwable) {
                (logger.body as `Option$1`).logMessage(throwable.message ?: "getBisac() - EXCEPTION!!!", KMMLogLevel.ERROR)

                // The synthetic error goes to the same callback, so the exception path also
                // resumes the caller through responseToResult, with an empty user message and no
                // follow-up action.
                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Resolves with the library branding through a GraphQL query that takes no variables, so every
     * call sends the same body under the same fixed cache key.
     */
    suspend fun getLibraryBranding(): Result<BrandingData> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMLibraryBranding>) -> Unit = { response ->
                if (continuation.isActive) {
                    // adaptToLibraryBranding converts the parsed KMMLibraryBranding into
                    // BrandingData.
                    continuation.resumeWith(kmmAdapter.responseToResult(response, kmmAdapter::adaptToLibraryBranding))
                }
            }

            // Same lookup as getSubject: URL, method and tags come from the builder, and a failed
            // cast here is thrown before the try.
            val logger = kmmWebService.logger as Request.Builder
            try {
                val query = "query LibraryBrandingFetchOperation { libraryBranding { ..." +
                        SetsKt.LIBRARY_BRANDING_FRAGMENT_NAME + " } } " + SetsKt.LIBRARY_BRANDING_FRAGMENT
                // EMPTY_VARIABLES is passed because the LibraryBrandingFetchOperation query
                // declares no variables.
                val requestBody = QueryUtils.buildQuery("LibraryBrandingFetchOperation", QueryUtils.EMPTY_VARIABLES, query)

                (logger.url as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        logger.method as String,
                        headers = logger.tags as Map<String, String>,
                        body = ServerRequestBody.StringBody(requestBody),
                        parser = `CacheDrawScope$onDrawBehind$1`(21, logger),
                        cacheKey = "LIBRARY-BRANDING",
                        callback = callback)
            } catch (throwable: Throwable) {
                (logger.body as `Option$1`).logMessage(throwable.message ?: "getLibraryBranding() - EXCEPTION!!!", KMMLogLevel.ERROR)

                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    // TERMS OF USE

    suspend fun fetchTermsOfUse(): Result<TermsOfUseData> {
        // Resolves with the latest terms through a GET to the base URL plus /v2/terms/latest. No
        // timeout is passed here, unlike the status, accept, decline and reactivate calls, so
        // execute's default applies.
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMTermsOfUse>) -> Unit = { response ->
                if (continuation.isActive) {
                    // adaptToTermsOfUse turns the KMMTermsOfUse payload into TermsOfUseData.
                    continuation.resumeWith(kmmAdapter.responseToResult(response, kmmAdapter::adaptToTermsOfUse))
                }
            }

            // The REST calls take their executor from top, the base URL from left, and their
            // logger from bottom.selectedYear. The integer given to each parser differs per
            // endpoint: 0 here, 3 for status, 1 for accept, 2 for decline, 4 for reactivate, and 5
            // and 6 for registration.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.GET,
                        (instanceRegistry.left as String) + "/v2/terms/latest",
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 0),
                        callback = callback)
            } catch (throwable: Throwable) {
                // Logs throwable.message, or the fixed text after the elvis operator when the
                // message is null, before reporting a generic error.
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "fetchTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)

                // This passes through the same callback and adapter as a server error, so the
                // caller is resumed even though no request was sent.
                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Resolves with the terms status from /v2/terms/status, passing execute a timeout value of
     * 5000L.
     */
    suspend fun fetchTermsOfUseStatus(): Result<TermsStatusResult> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMTermsStatus>) -> Unit = { response ->
                if (continuation.isActive) {
                    // adaptToTermsStatus maps KMMTermsStatus to TermsStatusResult.
                    continuation.resumeWith(kmmAdapter.responseToResult(response, kmmAdapter::adaptToTermsStatus))
                }
            }

            // The same BoundsRule fields serve every REST call: top, left and bottom.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.GET,
                        (instanceRegistry.left as String) + "/v2/terms/status",
                        timeout = 5000L,
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 3),
                        callback = callback)
            } catch (throwable: Throwable) {
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "termsOfUseStatus() - EXCEPTION!!!", KMMLogLevel.ERROR)

                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Posts acceptance of document docId with no request body. The id is substituted into the
     * path, so docId 42 gives the base URL plus /v2/terms/accept/42.
     */
    suspend fun acceptTermsOfUse(docId: String): Result<TermsOfUseActivationStatusResult> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMTermsOfUseActivationStatusResult>) -> Unit = { response ->
                if (continuation.isActive) {
                    // Uses the adapter's activation-status converter directly instead of
                    // responseToResult with an adaptTo function; decline and reactivate do the
                    // same.
                    continuation.resumeWith(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }

            // Exceptions from the path building and from execute are both caught below; the cast
            // itself is not.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        (instanceRegistry.left as String) + "/v2/terms/accept/{docId}".replace("{docId}", docId),
                        timeout = 5000L,
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 1),
                        callback = callback)
            } catch (throwable: Throwable) {
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "acceptTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)

                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Same request shape as acceptTermsOfUse but on the decline path, for example
     * /v2/terms/decline/42, with parser selector 2.
     */
    suspend fun declineTermsOfUse(docId: String): Result<TermsOfUseActivationStatusResult> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMTermsOfUseActivationStatusResult>) -> Unit = { response ->
                if (continuation.isActive) {
                    continuation.resumeWith(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }

            // The base URL from left is joined to the decline path by plain string concatenation.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        (instanceRegistry.left as String) + "/v2/terms/decline/{docId}".replace("{docId}", docId),
                        timeout = 5000L,
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 2),
                        callback = callback)
            } catch (throwable: Throwable) {
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "declineTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)

                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Posts to /v2/terms/reactivate/{docId} with the same timeout and converter as accept and
     * decline, and with parser selector 4.
     */
    suspend fun reactivateAccount(docId: String): Result<TermsOfUseActivationStatusResult> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMTermsOfUseActivationStatusResult>) -> Unit = { response ->
                if (continuation.isActive) {
                    continuation.resumeWith(kmmAdapter.responseToTermsOfUseActivationStatusResult(response))
                }
            }

            // Same executor, base URL and logger as the other REST calls.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        (instanceRegistry.left as String) + "/v2/terms/reactivate/{docId}".replace("{docId}", docId),
                        timeout = 5000L,
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 4),
                        callback = callback)
            } catch (throwable: Throwable) {
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "reactiveTermsOfUse() - EXCEPTION!!!", KMMLogLevel.ERROR)

                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    /**
     * Registers a patron by posting a JSON body built from all eleven arguments to /v2/register.
     * It is the only call that also passes an errorParser. termsOfUseAccepted is written unquoted
     * as JSON true or false, while every other field, including both consent values, is a quoted
     * escaped string.
     */
    suspend fun registerPatronV2(libraryId: String,
                                 libraryCard: String,
                                 libraryPin: String,
                                 firstName: String,
                                 lastName: String,
                                 email: String,
                                 password: String,
                                 emailConsent: String,
                                 notificationConsent: String,
                                 termsOfUseAccepted: Boolean,
                                 docId: String): Result<RegistrationResult> {
        return suspendCancellableCoroutine { continuation ->
            val callback: (KMMServerResponse<KMMRegistrationResult>) -> Unit = { response ->
                if (continuation.isActive) {
                    // Both success and error responses are converted by responseToResult with
                    // adaptToRegistration.
                    continuation.resumeWith(kmmAdapter.responseToResult(response, kmmAdapter::adaptToRegistration))
                }
            }

            // escapeJson replaces backslashes before quotes. In the other order it would double
            // the backslash it adds for a quote, so a"b would become a\\"b and end the string
            // early; in this order it becomes a\"b.
            val instanceRegistry = kmmWebService.instanceRegistry as BoundsRule
            try {
                // JSON request body written by hand
                val requestBody = StringBuilder("{")
                        .append("\"libraryId\":\"" + escapeJson(libraryId) + "\",")
                        .append("\"libraryCard\":\"" + escapeJson(libraryCard) + "\",")
                        .append("\"libraryPin\":\"" + escapeJson(libraryPin) + "\",")
                        .append("\"firstName\":\"" + escapeJson(firstName) + "\",")
                        .append("\"lastName\":\"" + escapeJson(lastName) + "\",")
                        .append("\"email\":\"" + escapeJson(email) + "\",")
                        .append("\"password\":\"" + escapeJson(password) + "\",")
                        .append("\"emailConsent\":\"" + escapeJson(emailConsent) + "\",")
                        .append("\"notificationConsent\":\"" + escapeJson(notificationConsent) + "\",")
                        .append("\"termsOfUseAccepted\":" + termsOfUseAccepted + ",")
                        .append("\"docId\":\"" + escapeJson(docId) + "\"")
                        .append("}")
                        .toString()

                (instanceRegistry.top as ResolutionContext).execute(
                        KMMHttpMethod.POST,
                        (instanceRegistry.left as String) + "/v2/register",
                        body = ServerRequestBody.StringBody(requestBody),
                        parser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 5),
                        errorParser = `RestWebServiceImpl$fetchTermsOfUse$1`(instanceRegistry, 6),
                        callback = callback)
            } catch (throwable: Throwable) {
                // The logged text is the exception message when there is one; the fixed
                // registerPatronV2 text appears only when the message is null.
                val bottom = instanceRegistry.bottom as CalendarStyle
                (bottom.selectedYear as `Option$1`).logMessage(throwable.message ?: "registerPatronV2() - EXCEPTION!!!", KMMLogLevel.ERROR)

                // The synthetic GENERIC_ERROR still resumes the caller, so a registration that
                // fails before sending does not leave the coroutine suspended.
                callback(KMMServerResponse.ErrorResponseKMM(
                        responseStatus = KMMHttpResponseStatus.GENERIC_ERROR,
                        userMessage = "",
                        action = KMMErrorResponseAction.NONE))
            }
        }
    }

    // Escapes backslashes and quotes so a value stays inside its JSON string
    private fun escapeJson(value: String): String =
            value.replace("\\", "\\\\").replace("\"", "\\\"")
}
