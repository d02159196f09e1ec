/*
 * Asks the GraphQL service for the patron's library card URL and hands it to the callback on the
 * main thread. The query is one patron block wrapped by Koin.wrapQuery and sent as an
 * authenticated POST with the service's URL and default headers. The parser walks data, patron,
 * library and settings down to the libraryCardUrl string. A failure at any step ends silently
 * without calling the callback: a webService of another type, a failed request or parse, or a
 * response other than OkWithDataResponse.
 */
package com.soldavo.android.controller

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.Query.QueryBlock
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin
import org.json.JSONObject
import com.soldavo.android.webservices.ServerResponse

internal suspend fun ChatAssistantController.fetchLibraryCardUrl(callback: (String?) -> Unit) {
    try {
        // Throws ClassCastException when webService is another implementation, and the outer catch
        // absorbs it.
        val service = webService as WebServiceImpl
        val graphQLWebService = service.graphQLWebService

        // A request that throws is turned into an error response
        val result: Response = try {
            // With a single block the join yields only that block's string form, which wrapQuery
            // then wraps.
            val query = Koin.wrapQuery(
                listOf(QueryBlock("patron", null, "library{ settings{ libraryCardUrl }}"))
                    .joinToString(" ") { it.toString() }
            )
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = query,
                    useAuthToken = true,
                    responseParser = { response: ServerResponse ->
                        JSONObject(response.responseBody)
                            .getJSONObject("data")
                            .getJSONObject("patron")
                            .getJSONObject("library")
                            .getJSONObject("settings")
                            .getString("libraryCardUrl")
                    }
                )
            )
        } catch (t: Throwable) {
            ErrorResponse()
        }

        // Anything but a successful response fails this cast, so the callback is skipped
        val value = (result as OkWithDataResponse<String>).data

        // The callback runs in a new scope on Dispatchers.Main, not in the caller's scope.
        CoroutineScope(Dispatchers.Main).launch {
            callback(value)
        }
    } catch (e: Throwable) {
        // Do nothing
    }
}
