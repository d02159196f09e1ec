/*
 * Runs one library autocomplete lookup by name, optionally after a debounce pause, and routes the
 * outcome to the success or error handler through UI coroutines. The HTTP call goes straight to
 * the REST client behind the controller's web service. Every failure except cancellation ends in
 * the error handler.
 */
package com.soldavo.android.controller

import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.bean.Library
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SearchForLibrariesTask(private val debounce: Boolean, private val impl: EmailPasswordControllerImpl, private val name: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (debounce) {
                // The 900 ms wait lets a newer search cancel this one first; delay then throws
                // CancellationException and the task ends quietly.
                delay(900)
            }
            val restWebService: RestWebServiceImpl = (impl.webService as WebServiceImpl).restWebService
            // Autocomplete search for up to 20 libraries matching the name
            val response: Response = try {
                // The cache key holds the name and limit, so a search for abc is cached as
                // LIBRARIES-abc-20.
                restWebService.httpClient.execute(
                        Request(
                                url = restWebService.urlProvider.baseUrl + "/libraries/autocomplete",
                                formBody = mapOf("query" to name, "limit" to 20.toString(), "includePatronDemo" to "false"),
                                cacheResponseWithKey = "LIBRARIES-$name-20",
                                responseParser = { restWebService.parseLibraries(it) }
                        )
                )
            } catch (t: Throwable) {
                // A thrown request becomes an ErrorResponse, which takes the same error path as
                // any non-OK response below.
                ErrorResponse()
            }
            if (response is OkWithDataResponse<*>) {
                launchUICoroutine(SearchForLibrariesSuccessHandler(response as OkWithDataResponse<List<Library>>, impl))
            } else {
                throw Exception()
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled search shows no error.
            throw e
        } catch (t: Throwable) {
            launchUICoroutine(SearchForLibrariesErrorHandler(impl))
        }
    }
}
