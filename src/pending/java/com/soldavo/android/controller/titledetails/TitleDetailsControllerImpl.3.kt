package com.soldavo.android.controller.titledetails

import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.Title
import com.soldavo.android.util.fetchTitleById

import o.coil.memory.EmptyStrongMemoryCache
import o.com.google.common.base.Joiner
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import o.com.soldavo.android.analytics.BusinessAnalyticsViewName
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.android.webservices.manager.`HoldsWebServiceImpl$$ExternalSyntheticLambda0`
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

class TitleDetailsControllerImpl {
    
    /**
     * Posts a hold for the current user. Success is reported only after the title is fetched
     * again; if that fetch returns null, neither callback is invoked.
     */
    suspend fun placeHold(title: Title) {

        try {
            val user = Framework.instance.user
            val holdsWebService = (webService as WebServiceImpl).holdsWebService
            // An exception thrown by execute becomes an ErrorResponse, so it takes the response
            // checks below instead of jumping straight to the outer catch.
            val response: Response = try {
                (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                    Request(
                        Method.POST,
                        (holdsWebService.networkRequest as Joiner).userPatronHoldsUrl(user.patronId, user.userId, title.id.toString()),
                        null, null, null, true, null, false, 0, null,
                        `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 1), null, 6076
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            if ((response as GenericResponse).status == ResponseStatus.OK) {
                // fetch the latest data on the title and notify the callback
                val freshTitle = fetchTitleById(title.id)
                if (freshTitle != null) {
                    // Stored before the callback runs so the callback gets the refreshed title.
                    // The parameter named title still points to the copy passed in and is used
                    // only for its id.
                    this.title = freshTitle
                    CoroutineScope(Dispatchers.Main).launch {
                        val analyticsService = businessAnalyticsService as BusinessAnalyticsServiceImpl
                        val item = ValueListItem("title", title.id.toString())
                        analyticsService.onConversionAppEvent(
                            "hold_successful",
                            analyticsService.jsonUtil.toJson(item),
                            BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, title.id.toString())
                        )
                        // This expects the refreshed title to have at least one content. It runs
                        // in a separate coroutine, so the surrounding catch does not cover it.
                        callback?.onHoldSuccessful(this@TitleDetailsControllerImpl.title, this@TitleDetailsControllerImpl.title.contents[0])
                    }
                }
            } else if (response is ErrorResponse) {
                handleFailureWithAction(response) { response ->
                    callback?.onHoldFailed(response)
                    (businessAnalyticsService as BusinessAnalyticsServiceImpl).onHoldFailure(title.id, response.error)
                }
            } else {
                // A non-OK response that is not an ErrorResponse is sent to the outer catch, which
                // reports the failure without a response object.
                throw Exception()
            }
        } catch (e: Throwable) {
            // No response is available here, so null is passed.
            handleFailureWithAction(null) { response ->
                callback?.onHoldFailed(response)
                (businessAnalyticsService as BusinessAnalyticsServiceImpl).onHoldFailure(title.id, response.error)
            }
        }

    }

    suspend fun placeRequest(title: Title) {

        try {
            val user = Framework.instance.user
            val holdsWebService = (webService as WebServiceImpl).holdsWebService
            val response: Response = try {
                (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                    Request(
                        Method.POST,
                        (holdsWebService.networkRequest as Joiner).userPatronTitleRequestsUrl(user.patronId, user.userId, title.id.toString()),
                        null, null, null, true, null, false, 0, null,
                        `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 4), null, 6076
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            if ((response as GenericResponse).status == ResponseStatus.OK) {
                // fetch the latest information about the title
                val freshTitle = fetchTitleById(title.id)
                if (freshTitle != null) {
                    // send request successful signal
                    this@TitleDetailsControllerImpl.title = freshTitle
                    // Unlike placeHold, the analytics event is sent on the calling dispatcher, and
                    // only the callback moves to Main.
                    val analyticsService = businessAnalyticsService as BusinessAnalyticsServiceImpl
                    val titleId = title.id.toLong()
                    val item = ValueListItem("title", titleId.toString())
                    analyticsService.onConversionAppEvent(
                        "request_successful",
                        analyticsService.jsonUtil.toJson(item),
                        BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString())
                    )
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onTitleRequestSuccessful(this@TitleDetailsControllerImpl.title, this@TitleDetailsControllerImpl.title.contents[0])
                    }
                }
            } else {
                // Every non-OK response is passed on as is, whether or not it is an ErrorResponse.
                handleFailureWithAction(response) { response ->
                    callback?.onTitleRequestFailed(response)
                    (businessAnalyticsService as BusinessAnalyticsServiceImpl).onRequestFailure(title.id, response.error)
                }
            }
        } catch (e: Throwable) {
            handleFailureWithAction(null) { response ->
                callback?.onTitleRequestFailed(response)
                (businessAnalyticsService as BusinessAnalyticsServiceImpl).onRequestFailure(title.id, response.error)
            }
        }
    }
}
