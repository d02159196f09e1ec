/*
 * Fetches, clears and hides watch-history entries through Framework's web services. Network work
 * runs on Dispatchers.Default, and any result meant for the UI is posted to the optional callback
 * on Dispatchers.Main. loadHistory picks the audience from the kids-mode preference and reports an
 * empty list or any failure as onNoHistory. A non-empty page records an analytics event before it
 * reaches onPage. clearHistory maps success to onNoHistory and errors to onError, while
 * hideHistoryItem reports nothing.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryControllerImpl : HistoryController {
    /**
     * The callback is read only when a result is posted, so a null callback drops that result and
     * a replaced one receives it.
     */
    var callback: HistoryController.Callback? = null

    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    /**
     * Only page and the audience reach getHistory; itemSize does not affect the request.
     */
    override fun loadHistory(page: Int, itemSize: Int) {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val audience: Audience
                if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled) {
                    audience = Audience.CHILDREN
                } else {
                    audience = Audience.ALL
                }
                // a failed request yields an ErrorResponse, which fails this cast and ends up in the catch below
                val response = Framework.instance.webService.graphQLWebService.getHistory(page, audience)
                        as OkWithDataResponse<List<HistoryTitleListItem>>
                CoroutineScope(Dispatchers.Main).launch {
                    // An empty list takes the same path as a failure, so onPage and the analytics
                    // event only ever see a non-empty list.
                    if (response.data.isEmpty()) {
                        callback?.onNoHistory()
                    } else {
                        businessAnalyticsWebService.onHistoryGridViewLoaded(response.data)
                        callback?.onPage(response.data)
                    }
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onNoHistory()
                }
            }
        }
    }

    override fun clearHistory() {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val response = Framework.instance.webService.clearHistory()
                // The safe cast means any response that is not a GenericResponse, or has another
                // status, falls through to the later checks.
                if ((response as? GenericResponse)?.status === ResponseStatus.OK_NO_RESPONSE) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onNoHistory()
                    }
                } else if (response is ErrorResponse && response.errorMessage.isNotBlank()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onError((response as ErrorResponse).errorMessage)
                    }
                } else {
                    throw Exception()
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    override fun hideHistoryItem(item: HistoryTitleListItem) {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // A null circId throws here, and the catch swallows it, so the item stays visible
                // with no signal to the callback.
                Framework.instance.webService.hideCirc(item.circId!!)
            } catch (e: Throwable) {
                // failures are ignored
            }
        }
    }
}
