/*
 * Fetches libraries near a location from the nearby endpoint with radius 50 and limit 20, then
 * reports the outcome on the main thread. Coordinates go into the parameters and the cache key
 * only when known, so all location-less searches share LIBRARIES-NEARBY. A non-empty list is
 * mapped with mapToUILibraries and passed to onLibraries. An empty list or any failure calls
 * onNoLibrariesFound.
 */
package com.soldavo.android.controller.registration

import android.location.Location
import androidx.compose.ui.unit.onNoLibrariesFound
import com.soldavo.android.bean.Library
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import kotlin.text.mapToUILibraries
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun RegistrationControllerImpl.searchForNearbyLibraries(location: Location?) {
    try {
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        (webService.currentRememberingList as RestWebServiceImpl).apply {
            val response = try {
                var cacheKey = "LIBRARIES-NEARBY"
                val parameters = LinkedHashMap<String, String>()
                // 0.0 stands for a missing location; only then are coordinates left out
                if (latitude != 0.0 && longitude != 0.0) {
                    parameters["latitude"] = latitude.toString()
                    parameters["longitude"] = longitude.toString()
                    cacheKey = "LIBRARIES-NEARBY-lat-$latitude-long-$longitude"
                }
                parameters["radius"] = "50"
                parameters["limit"] = "20"
                httpClient.execute(
                    Request(
                        method = Method.GET,
                        uri = urlProvider.mName + "/libraries/nearby",
                        parameters = parameters,
                        cacheKey = cacheKey,
                        callback = restWebServiceCallback
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // An ErrorResponse from the catch above fails this cast, and the outer catch then
            // reports no libraries found.
            val libraries = (response as OkWithDataResponse<List<Library>>).data
            CoroutineScope(Dispatchers.Main).launch {
                if (libraries.isEmpty()) {
                    callback?.let(::onNoLibrariesFound)
                } else {
                    callback?.let {
                        (it as RegistrationActivity).onLibraries(
                            libraries.mapToUILibraries()
                        )
                    }
                }
            }
        }
    } catch (e: Throwable) {
        // No CancellationException rethrow is needed here because this function does not suspend.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.let(::onNoLibrariesFound)
        }
    }
}
