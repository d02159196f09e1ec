/*
 * Sends a request for one series title to the holds web service and reports the outcome to the
 * browse-series controller. A provisional patron asking for an EST title never reaches the
 * network: the task fetches a library card URL and reports a failure. Otherwise it POSTs the
 * request and, on an OK status, records a conversion event and passes a REQUESTED copy of the
 * title to the UI. Every other outcome, including any exception, ends in handleFailureWithAction
 * invoking the callback's onTitleRequestFailed.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.util.base.Joiner
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.manager.HoldsResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RequestTitleTask(
        private val browseSeriesControllerImpl: BrowseSeriesControllerImpl,
        private val title: SeriesTitleListItem) {

    suspend fun run() {
        try {
            // A TELEVISION kind throws at once, so it skips every request and goes straight to the
            // outer catch's failure path.
            if (browseSeriesControllerImpl.kindName === KindName.TELEVISION) {
                throw Exception()
            }
            val framework = browseSeriesControllerImpl.framework
            val user = framework.user
            val businessAnalyticsService = browseSeriesControllerImpl.businessAnalyticsService
            if (user.isProvisionalPatron && title.licenseType === LicenseType.EST) {
                // provisional patron requesting an EST title
                val url = browseSeriesControllerImpl.fetchLibraryCardUrl()
                // The UI notification runs in a fresh Main-dispatcher scope, so cancelling the
                // coroutine that called run does not cancel it.
                CoroutineScope(Dispatchers.Main).launch { browseSeriesControllerImpl.notifyRequestTitleFailure(title, url) }
                businessAnalyticsService.onSeriesRequestFailure(browseSeriesControllerImpl.series.id, title.titleId, "")
            } else {
                // If webService is not a WebServiceImpl, this cast throws and the outer catch
                // reports the failure.
                val holdsWebService = (browseSeriesControllerImpl.webService as WebServiceImpl).holdsWebService
                val webResponse: Response = try {
                    // Any throwable from execute is turned into an ErrorResponse, so a network
                    // error goes through the failure handling below with that response rather than
                    // through the outer catch.
                    holdsWebService.httpClient.execute(Request(
                            method = Method.POST,
                            url = holdsWebService.urlProvider.userPatronTitleRequestsUrl(user.userId, user.patronId, title.titleId.toString()),
                            useAuthToken = true,
                            responseParser = HoldsResponseMapper(holdsWebService, 4)
                        ))
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // The safe cast and null-safe access mean that a response that is not a
                // GenericResponse, or has a null status, is treated as a failure.
                if ((webResponse as? GenericResponse)?.status === ResponseStatus.OK) {
                    // copy leaves the caller's title untouched; the new item carries REQUESTED and
                    // that status's localized text for the UI.
                    val titleListItem = title.copy(lendingStatus = LendingStatus.REQUESTED, availabilityText = Framework.getString(LendingStatus.REQUESTED.getStringId()))
                    val seriesId = browseSeriesControllerImpl.series.id
                    val analytics = businessAnalyticsService
                    analytics.onConversionAppEvent("request_successful",
                            analytics.jsonUtil.toJson(ValueListItem("title", title.titleId.toString())),
                            BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString()))
                    CoroutineScope(Dispatchers.Main).launch { browseSeriesControllerImpl.notifyRequestTitleSuccess(titleListItem) }
                } else {
                    browseSeriesControllerImpl.handleFailureWithAction(webResponse) { browseSeriesControllerImpl.callback?.onTitleRequestFailed(title, it, "") }
                }
            }
        } catch (e: Throwable) {
            // The outer catch passes null because no usable response exists here.
            browseSeriesControllerImpl.handleFailureWithAction(null) {
                browseSeriesControllerImpl.callback?.onTitleRequestFailed(title, it, "")
            }
        }

    }
}
