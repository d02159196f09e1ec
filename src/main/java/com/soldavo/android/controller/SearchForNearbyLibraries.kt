/*
 * Asks the web service for libraries near a location and passes the result to UI-thread handlers.
 * The outcome depends on how the request ends. A request that returns parsed libraries goes to
 * showNearbyLibraries. A thrown request, or a response that isn't an OkWithDataResponse, ends in
 * the outer catch, which calls showNoLibrariesFound.
 */
package com.soldavo.android.controller

import android.location.Location
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.bean.Library

internal fun searchForNearbyLibraries(location: Location?, impl: EmailPasswordControllerImpl) {
    try {
        // A null location becomes 0.0 for both coordinates.
        val lat: Double = location?.latitude ?: 0.0
        val long: Double = location?.longitude ?: 0.0
        with((impl.webService as WebServiceImpl).restWebService) {
            val response: Response = try {
                var cacheKey: String? = "LIBRARIES-NEARBY"
                val parameters = mutableMapOf<String, String>()
                // A coordinate of exactly 0.0 counts as unknown, so both are left out and the
                // server gets only radius and limit.
                if (lat != 0.0 && long != 0.0) {
                    parameters["latitude"] = "$lat"
                    parameters["longitude"] = "$long"
                    // Cached results are kept per position: latitude 45.5 and longitude 9.2 give
                    // "LIBRARIES-NEARBY-lat-45.5-long-9.2".
                    cacheKey += "-lat-$lat-long-$long"
                }
                parameters["radius"] = "50"
                parameters["limit"] = "20"
                httpClient.execute(Request(
                    method = Method.GET,
                    url = "${urlProvider.baseUrl}/libraries/nearby",
                    formBody = parameters,
                    cacheResponseWithKey = cacheKey.orEmpty(),
                    responseParser = { parseLibraries(it) }
                ))
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // A failed request fails this cast and ends up in the no-libraries path below.
            @Suppress("UNCHECKED_CAST")
            val okResponse = response as OkWithDataResponse<List<Library>>
            // Due to type erasure, the cast checks only the response class, not the list's element
            // type.
            launchUICoroutine { showNearbyLibraries(okResponse, impl) }
        }
    } catch (e: Throwable) {
        // Catches anything thrown above, including the failed cast.
        launchUICoroutine { showNoLibrariesFound(impl) }
    }
}
