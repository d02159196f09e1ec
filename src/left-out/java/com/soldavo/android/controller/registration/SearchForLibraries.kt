/*
 * Looks up libraries matching a typed query through the autocomplete endpoint, asking for at most
 * 20 results and no patron demo entries. The request is sent through the RestWebServiceImpl's
 * httpClient. Its cache key is built from the query and the limit, so repeated queries share one
 * cache entry.
 */
package com.soldavo.android.controller.registration

import androidx.compose.ui.unit.onNoLibrariesFound
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Unless cancelled, ends in one of two outcomes on the main thread: results are shown, or onNoLibrariesFound
 * is called for any failure or non-OK response.
 */
internal suspend fun RegistrationControllerImpl.searchForLibraries(debounce: Boolean, query: String) {
    try {
        // delay is a suspension point, so cancelling the caller during the 900 ms pause stops the
        // search before any request goes out.
        @Suppress("MagicNumber")
        if (debounce) delay(900)
        (webService.currentRememberingList as RestWebServiceImpl).apply {
            val response = try {
                httpClient.execute(
                    Request(
                        method = Method.GET,
                        uri = urlProvider.mName + "/libraries/autocomplete",
                        parameters = mapOf(
                            "query" to query,
                            "limit" to "20",
                            "includePatronDemo" to "false"
                        ),
                        cacheKey = "LIBRARIES-" + query + "-" + "20",
                        callback = restWebServiceCallback
                    )
                )
            } catch (e: Throwable) {
                // A thrown request error becomes an ErrorResponse, which the next line rejects
                // like any other non-OK reply.
                ErrorResponse()
            }
            val okResponse = response as? OkWithDataResponse<*> ?: throw Exception()
            CoroutineScope(Dispatchers.Main).launch {
                showSearchResults(okResponse)
            }
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so it is not reported as no libraries found.
        if (e is CancellationException) throw e
        CoroutineScope(Dispatchers.Main).launch {
            callback?.let(::onNoLibrariesFound)
        }
    }
}
