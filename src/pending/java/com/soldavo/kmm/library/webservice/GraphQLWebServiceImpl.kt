package com.soldavo.kmm.library.webservice

import android.os.Build
import androidx.leanback.widget.TitleHelper
import com.bugsnag.android.NoopLogger
import com.bumptech.glide.`GlideBuilder$1`
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.webservices.kmm.AndroidKmmPlatform
import com.soldavo.android.webservices.kmm.`KMMWebService$getSubject$2$1`
import com.soldavo.kmm.library.log.KMMException
import com.soldavo.kmm.library.log.KMMLogLevel
import com.soldavo.kmm.library.model.KMMHttpMethod
import kotlin.Result
import okio.Okio
import okio.Utf8
import org.jsoup.nodes.`Element$1`

class GraphQLWebServiceImpl(
    val baseUrl: String,
    val networkManager: TitleHelper,
    val jsonParser: `GlideBuilder$1`,
    platform: AndroidKmmPlatform
) {

    val loggerDelegate: NoopLogger = platform.loggerDelegate
    val defaultHeaders: Map<String, String?>

    init {
        val clientVersion: String? = try {
            "4.82"
        } catch (e: Throwable) {
            null
        }
        // The version header is kept with a null value when the version lookup throws, rather than
        // being left out.
        defaultHeaders = mapOf("apollographql-client-name" to "hoopla-android", "apollographql-client-version" to clientVersion)
    }

    fun internalExecute(
        query: String,
        cacheKey: String,
        responseParser: GraphQLResponseMapper?,
        callback: `KMMWebService$getSubject$2$1`?
    ) {
        val httpMethod = KMMHttpMethod.POST
        val headers = LinkedHashMap<String, String?>()
        // Default headers go in first, so any later assignment to the same key overrides them.
        // LinkedHashMap keeps the insertion order for the outgoing headers.
        headers.putAll(defaultHeaders)

        // Each platform lookup below falls back to an empty string when it throws. The header is
        // then still sent, empty, instead of the request being aborted.
        val userAgent = try {
            WSConstants.USER_AGENT
        } catch (e: Throwable) {
            ""
        }
        headers["User-Agent"] = userAgent
        headers["ws-api"] = "2.1"
        headers["app"] = "ANDROID"
        headers["app-version"] = "4.82"
        val os = try {
            Utf8.getAppName()
        } catch (e: Throwable) {
            ""
        }
        headers["os"] = os
        val osVersion = try {
            Build.VERSION.RELEASE
        } catch (e: Throwable) {
            ""
        }
        headers["os-version"] = osVersion
        headers["hoopla-version"] = "4.82"
        val deviceModel = try {
            Build.MODEL
        } catch (e: Throwable) {
            ""
        }
        headers["device-model"] = deviceModel
        val deviceVersion = try {
            Build.DEVICE
        } catch (e: Throwable) {
            ""
        }
        headers["device-version"] = deviceVersion
        val acceptLanguage = try {
            Okio.getICUFormatLocale()
        } catch (e: Throwable) {
            ""
        }
        headers["Accept-Language"] = acceptLanguage

        val framework = Framework.instance
        var authToken = ""
        if (framework.user.isValid()) {
            authToken = framework.user.authToken
        }
        // A user that is not valid, or one with a blank token, sends no Authorization header at
        // all.
        if (!authToken.isBlank()) {
            headers["Authorization"] = "Bearer $authToken"
        }

        // Feature flags are only sent from non-TV platforms.
        if (!Result.isTVPlatform()) {
            headers["binge-pass-external-enabled"] = "true"
        }
        if (!Result.isTVPlatform()) {
            headers["binge-pass-internal-enabled"] = "true"
        }
        if (!Result.isTVPlatform()) {
            headers["traditional-manga-enabled"] = "true"
        }
        if (!Result.isTVPlatform()) {
            headers["external-promos-enabled"] = "true"
        }
        headers["Content-Type"] = "application/json"

        val request = ServerRequest(baseUrl, httpMethod, headers, query, cacheKey, responseParser)
        val onCachedResponse = `NetworkManager$execute$1`(callback, networkManager, request)
        val cacheResponseWithKey = request.cacheResponseWithKey
        var response: KMMServerResponse.OkWithDataKMMServerResponse? = null
        // A blank cache key skips the cache lookup and hands null straight to the callback
        // wrapper.
        if (cacheResponseWithKey.isBlank()) {
            onCachedResponse.invoke(null)
        } else {
            // Looks up a cached response when a cache key is given.
            try {
                // A missing cache entry and a parser that returns null both throw KMMException at
                // INFO level, so cache misses are logged as info. Any other throwable is logged at
                // ERROR.
                val httpCacheData = (networkManager.mSceneWithTitle as `Element$1`).getHttpCacheData(cacheResponseWithKey)
                    ?: throw KMMException("No cached data!", KMMLogLevel.INFO)
                val parser = request.responseParser
                val parsed = parser?.invoke(CachedHttpResponse(httpCacheData))
                    ?: throw KMMException("Failed to parse cached data!", KMMLogLevel.INFO)
                response = KMMServerResponse.OkWithDataKMMServerResponse(parsed)
            } catch (e: KMMException) {
                NoopLogger.logMessage(
                    "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "UNKNOWN"),
                    e.level
                )
            } catch (e: Throwable) {
                NoopLogger.logMessage(
                    "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "Unknown error"),
                    KMMLogLevel.ERROR
                )
            }
            // This runs after both success and failure. Response is still null when the lookup or
            // the parsing failed.
            onCachedResponse.invoke(response)
        }
    }
}
