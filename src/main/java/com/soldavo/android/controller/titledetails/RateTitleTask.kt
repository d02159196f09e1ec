/*
 * Posts a star rating for one title through the REST client and hands the returned rating summary
 * to the controller. The request blocks the calling thread. Any throw along the way, including a
 * failed cast, ends in the failure notifier on the main dispatcher.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RateTitleTask(private val controller: TitleDetailsControllerImpl, private val titleId: Long, private val rating: Int) {

    fun run() {
        try {
            val restWebService = (controller.webService as WebServiceImpl).restWebService
            val response: Response = try {
                // The rating is sent as a form field, so a rating of 4 becomes stars=4, and the
                // auth token is attached.
                restWebService.httpClient.execute(Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.fetchTitleRatingUrl(titleId),
                    formBody = mapOf("stars" to rating.toString()),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 28)
                ))
            } catch (t: Throwable) {
                ErrorResponse()
            }

            // An ErrorResponse fails this cast, which reports the failure below
            controller.onFetchUserRatingSuccess((response as OkWithDataResponse<UserRatingSummary>).data)
        } catch (t: Throwable) {
            // This is also reached when onFetchUserRatingSuccess itself throws, so a success that
            // was handled partway can still be reported as a failure.
            CoroutineScope(Dispatchers.Main).launch { RateTitleFailureNotifier(controller).run() }
        }
    }
}
