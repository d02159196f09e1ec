/*
 * Marks a series title as a favorite by POSTing its titleId to the favorites path built from the
 * URL provider's base, then reports the result to the controller's callback. Failures of any kind,
 * including a bad status, end in the outer catch, which sends the generic error string instead of
 * the success call.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.bean.SeriesTitleListItem
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun BrowseSeriesControllerImpl.favoriteTitle(title: SeriesTitleListItem) {
    try {
        val titleId = title.titleId
        val restWebService = (webService as WebServiceImpl).restWebService
        val response: Response = try {
            restWebService.httpClient.execute(Request(Method.POST,
                restWebService.urlProvider.`val$exceptionMessage` + "/v2/favorites/titles/" + titleId, null, null,
                null, true, null, false, 0, null, null, null, 8124))
        } catch (e: Throwable) {
            // Any exception from the request is replaced by an ErrorResponse, so that it goes
            // through the same status check as a real reply.
            ErrorResponse(null, null, null, null, null, false, 63)
        }
        // Any status other than OK_NO_RESPONSE is reported as a failure below.
        if ((response as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
            throw Exception()
        }
        // The callback runs in a new Main scope, so this function returns without waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onUpdateFavoriteSuccess(true)
        }
    } catch (e: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onFailure(Framework.getString(R.string.generic_error), false)
        }
    }

}
