/*
 * Fetches the rating summary for the controller's title over REST with the auth token and passes
 * the parsed data to onFetchUserRatingSuccess. If any step throws, including the casts, the
 * callback instead receives a 0 rating and a 0 count on the main dispatcher.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.fetchUserRatingCoroutine() {
    try {
        val titleId = title.id.toLong()
        // If webService is not a WebServiceImpl, this cast throws and the zero-rating fallback is
        // used.
        val restWebService = (webService as WebServiceImpl).restWebService
        val response: Response = try {
            restWebService.httpClient.execute(
                Request(
                    url = restWebService.urlProvider.fetchTitleRatingUrl(titleId),
                    useAuthToken = true,
                    responseParser = { json -> restWebService.parseUserRatingSummary(json) }
                )
            )
        } catch (throwable: Throwable) {
            // A failed request is turned into an ErrorResponse. Unless that is an
            // OkWithDataResponse, the cast below throws and the outer catch reports zeros.
            ErrorResponse()
        }

        onFetchUserRatingSuccess((response as OkWithDataResponse<UserRatingSummary>).data)
    } catch (throwable: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onGenericRatingsLoaded(0f, 0)
        }
    }
}
