/*
 * Loads the signed-in user's title requests off the main thread, turns them into a mixed list of
 * rows for the requests screen and hands that list to the callback on the main thread. It can also
 * hide one request and report failures as error text. loadData fetches the status message first,
 * then the request list, splits the list by status, posts the rows and sends analytics. The
 * callback is cast to BrandedRequestsFragment both when rows are built and when a hide reloads the
 * list. Each call opens fresh coroutine scopes that keep no handle for cancelling them.
 */
package com.soldavo.android.controller

import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragmentHeader
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragmentStatus
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Network work runs on dispatcher, which is IO unless another is passed in, while every callback
 * update is relaunched on Dispatchers.Main.
 */
class TitleRequestsTabControllerImpl(
        val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : TitleRequestsTabController {

    var callback: TitleRequestsTabController.Callback? = null
    val frameworkService: DefaultFrameworkService = DefaultFrameworkService.instance
    val webservice: WebServiceImpl = Framework.instance.webService
    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    fun loadData() {
        CoroutineScope(dispatcher).launch {
            try {
                // A blank token skips all network calls and shows a single NoRequests row with no
                // history section.
                if (frameworkService.user.authToken.isBlank()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.updateAdapter(mutableListOf<Any>(BrandedRequestsFragment.NoRequests()), false)
                    }

                    return@launch
                }

                // request status message

                val remainingText = fetchTitleRequestsStatusMessage()

                // requests

                var allRequests = emptyList<HoldListItem>()

                try {
                    // The response is cast to OkWithDataResponse, so any other response type
                    // throws here and is swallowed, leaving the list empty and the screen showing
                    // NoRequests.
                    allRequests = with(webservice.getTitleRequestsForUser(Framework.instance.user.userId)) {
                        (this as OkWithDataResponse<List<HoldListItem>>).data
                    }
                } catch (e: Throwable) {
                    // do nothing
                }

                // split active/inactive requests

                val activeRequests = mutableListOf<HoldListItem>()
                // Requests whose status is REQUESTED are active and all others are history, so
                // statuses [REQUESTED, other, REQUESTED] give 2 active rows and 1 history row.
                allRequests.forEach { request -> if (request.status === HoldStatus.REQUESTED) activeRequests.add(request) }

                val historyRequests = mutableListOf<HoldListItem>()
                allRequests.forEach { request -> if (request.status !== HoldStatus.REQUESTED) historyRequests.add(request) }


                // update on main thread
                val showNoRequests = activeRequests.isEmpty()

                // Rows go in this order: the status row, then the active requests or a NoRequests
                // row, then a divider, a header and the history rows if there are any. For
                // example, 0 active and 2 history requests give 6 rows: status, NoRequests,
                // divider, header and the two history items.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let {
                        val fragment = it as BrandedRequestsFragment
                        val context = fragment.recyclerView.context
                        val items = mutableListOf<Any>()
                        items.add(BrandedRequestsFragmentStatus(remainingText))
                        if (showNoRequests) {
                            items.add(BrandedRequestsFragment.NoRequests())
                        } else {
                            items.addAll(activeRequests)
                        }
                        if (historyRequests.isNotEmpty()) {
                            items.add(BrandedRequestsFragment.Divider())
                            items.add(BrandedRequestsFragmentHeader(context.getString(R.string.request_history_label)))
                            items.addAll(historyRequests)
                        }
                        fragment.updateAdapter(items, historyRequests.isNotEmpty())
                        // The page-load event is sent only when a callback is set at the time this
                        // main-thread block runs.
                        businessAnalyticsWebService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.REQUESTS))
                    }
                }

                // This runs on the background dispatcher and is not ordered against the
                // main-thread block above.
                if (allRequests.isNotEmpty()) {
                    businessAnalyticsWebService.onRequestsGridViewLoaded(allRequests)
                }
            } catch (error: Throwable) {
                // Failures outside the two inner fetches, such as reading the user's token, end in
                // the generic error message.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(frameworkService.getString(R.string.generic_error))
                }
            }
        }
    }

    fun hideTitleRequest(item: HoldListItem) {
        CoroutineScope(dispatcher).launch {
            try {
                val userId = Framework.instance.user.userId
                val patronId = Framework.instance.user.patronId
                val response = webservice.holdsWebService.hideTitleRequest(patronId, userId, item.id)
                // Any status other than OK_NO_RESPONSE is handled as a failure: the list is
                // reloaded, then an error is shown.
                if ((response as GenericResponse).status !== ResponseStatus.OK_NO_RESPONSE) {
                    // reload the list through the fragment's controller
                    callback?.let {
                        // The reload goes through the fragment's own controller rather than
                        // calling this instance directly.
                        val controller = (it as BrandedRequestsFragment).controller
                        controller.loadData()
                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        if (response is ErrorResponse) {
                            // The server's error message is shown when the response is an
                            // ErrorResponse; otherwise the generic text is used.
                            callback?.onError((response as ErrorResponse).errorMessage)
                        } else {
                            callback?.onError(frameworkService.getString(R.string.generic_error))
                        }
                    }
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(frameworkService.getString(R.string.generic_error))
                }

            }
        }
    }

    /**
     * Returns the current message, adding a newline and the remaining message when that one is
     * non-empty, so "A" and "B" give "A\nB". Any failure returns an empty string, and the status
     * row is still added with that empty text.
     */
    private fun fetchTitleRequestsStatusMessage(): String {
        return try {
            val statusResponse: PatronTitleRequestsStatusMessage = with(webservice.getTitleRequestsStatusForPatronWithId(Framework.instance.user.patronId, Framework.instance.user.userId)) {
                (this as OkWithDataResponse<PatronTitleRequestsStatusMessage>).data
            }

            if (statusResponse.remainingTitleRequestsMessage.isNotEmpty()) {
                "${statusResponse.currentTitleRequestMessage}\n${statusResponse.remainingTitleRequestsMessage}"
            } else {
                statusResponse.currentTitleRequestMessage
            }
        } catch (e: Throwable) {
            ""
        }
    }
}
