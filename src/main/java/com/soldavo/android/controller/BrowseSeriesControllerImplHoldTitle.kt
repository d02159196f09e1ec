/*
 * Places a hold on one title of the browsed series and tells the controller's callback how it
 * went. runHoldTitle wraps attemptHoldTitle. attemptHoldTitle rejects television kinds by
 * throwing. It sends provisional patrons on EST titles a special error with a library card URL,
 * and otherwise POSTs to the patron holds URL. A data response becomes a copy of the item marked
 * HELD, and any other response goes to handleFailureWithAction.
 */
package com.soldavo.android.controller

import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.util.base.Joiner
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.HoldsResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Any failure while placing the hold is reported without a response.
suspend fun BrowseSeriesControllerImpl.runHoldTitle(item: SeriesTitleListItem) {
    // attemptHoldTitle returns true on every path that finishes normally, even those that already
    // reported a failure, so false comes only from a thrown exception.
    val success: Boolean = try {
        attemptHoldTitle(item)
    } catch (e: Throwable) {
        false
    }
    if (success) return

    // Reached only after an exception, such as the television-kind rejection, so no response
    // exists to pass on.
    handleFailureWithAction(null) { callback?.onHoldFailed(item, it, "") }
}

private suspend fun BrowseSeriesControllerImpl.attemptHoldTitle(item: SeriesTitleListItem): Boolean {
    // Throwing, not returning false, routes television kinds through the catch in runHoldTitle.
    if (kindName == KindName.TELEVISION) {
        throw Exception()
    }
    val user = framework.user
    val isProvisional = user.isProvisionalPatron
    val analytics = businessAnalyticsService

    // Provisional patrons may not place holds on EST titles.
    if (isProvisional && item.licenseType == LicenseType.EST) {
        // The card URL is fetched first so the error given to the callback carries it.
        val cardUrl = fetchLibraryCardUrl()
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onHoldFailed(
                item,
                com.soldavo.android.bean.ErrorResponse(
                    "",
                    ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED
                ),
                cardUrl
            )
        }
        analytics.onSeriesHoldFailure(series.id, item.titleId, "")
        return true
    }

    val webService = this.webService as WebServiceImpl
    val userId = user.userId
    val patronId = user.patronId
    val titleId = item.titleId
    val holdsWebService = webService.holdsWebService

    // Network or parsing exceptions become an ErrorResponse and take the same failure path as a
    // server error.
    val response: Response = try {
        holdsWebService.httpClient.execute(
            Request(
                method = Method.POST,
                url = holdsWebService.urlProvider.userPatronHoldsUrl(
                    userId,
                    patronId,
                    titleId.toString()
                ),
                useAuthToken = true,
                responseParser = HoldsResponseMapper(holdsWebService, 1)
            )
        )
    } catch (e: Throwable) {
        ErrorResponse()
    }

    // Only a response carrying data counts as success; every other Response type falls through to
    // handleFailureWithAction.
    if (response is OkWithDataResponse<*>) {
        analytics.onConversionAppEvent(
            "hold_successful",
            analytics.jsonUtil.toJson(
                ValueListItem("title", item.titleId.toString())
            ),
            BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                BusinessAnalyticsViewName.BROWSE_SERIES,
                series.id.toString()
            )
        )
        val status = LendingStatus.HELD
        val statusText = Framework.getString(status.getStringId())
        // The returned record's hold fields replace the item's values and playbackStarted is
        // reset, so the callback receives a refreshed row.
        val data = response.data as HoldRecord
        val updated = item.copy(
            availabilityText = statusText,
            lendingStatus = status,
            isZombieEnabled = data.zombie,
            zombieHoldCount = data.position,
            holdStatus = data.status,
            holdsPerCopy = data.positionPerCopy,
            playbackStarted = false
        )
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onHoldSuccessful(updated)
        }
        return true
    }

    handleFailureWithAction(response) { callback?.onHoldFailed(item, it, "") }
    // The failure is already reported, so true keeps runHoldTitle from reporting it again.
    return true
}
