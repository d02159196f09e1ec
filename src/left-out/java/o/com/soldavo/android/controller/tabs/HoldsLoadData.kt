/*
 * Loads the user's holds and posts them to the holds fragment on the main dispatcher. A blank auth
 * token only reports an unauthenticated state. Otherwise the lending window and auto-borrow flag
 * come from the chain, fetched once from the web service while the cached window is negative. All
 * holds are then fetched and grouped by status. Any throwable in this path becomes the generic
 * error message for the fragment.
 */
package o.com.soldavo.android.controller.tabs

import com.soldavo.android.R
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import coil.intercept.RealInterceptorChain
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import o.com.soldavo.android.bean.graphql.LibraryHoldsInfo
import o.com.soldavo.android.bean.v4.HoldListItem
import o.com.soldavo.android.bean.v4.HoldStatus
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.service.FrameworkService
import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HoldsLoadData(private val chain: RealInterceptorChain) {

    fun run() {

        try {

            // The early return keeps every web call from running without a token. The fragment may
            // be null, in which case nothing is shown.
            if (Framework.instance.user.authToken.isBlank()) {
                CoroutineScope(Dispatchers.Main).launch {
                    val holdsFragment = chain.eventListener as BrandedHoldsFragment?
                    holdsFragment?.onUnauthenticatedDataLoaded()
                }
                return
            }

            val webService = chain.initialRequest as WebService

            var lendingWindow = chain.index
            var autoBorrowsEnabled = chain.isPlaceholderCached
            // A negative lending window means the library holds info has not been fetched yet
            if (chain.index < 0) {
                var holdsInfoFetched = true
                // A failed request and a response that is not an OkWithDataResponse both land in
                // the catch.
                val libraryHoldsInfo = try {
                    (webService.patronLibraryHoldsInfo as OkWithDataResponse<LibraryHoldsInfo>).data
                } catch (throwable: Throwable) {
                    holdsInfoFetched = false
                    LibraryHoldsInfo(24, false)
                }
                lendingWindow = libraryHoldsInfo.lendingWindow
                autoBorrowsEnabled = libraryHoldsInfo.autoBorrowsEnabled
                // Only a successful fetch is cached on the chain. After a failure this run uses a
                // window of 24 with auto-borrows off, and the next run fetches again.
                if (holdsInfoFetched) {
                    chain.index = lendingWindow
                    chain.isPlaceholderCached = autoBorrowsEnabled
                }
            }

            val fetchHoldsStatusMessage = chain.fetchHoldsStatusMessage()

            // A failed holds request becomes an empty list rather than an error, so the fragment
            // gets an empty holds screen.
            val allHolds: List<HoldListItem> = try {
                (webService.getHoldsForUser(Framework.instance.user.userId) as OkWithDataResponse<List<HoldListItem>>).data
            } catch (throwable: Throwable) {
                emptyList()
            }

            // Insertion order gives the fragment reserved, snoozed, suspended, then waiting. Every
            // key is present even when its list is empty.
            val holds = LinkedHashMap<HoldStatus, List<HoldListItem>>()

            val reserved = allHolds.filter { it.status == HoldStatus.RESERVED }
            val snoozed = allHolds.filter { it.status == HoldStatus.SNOOZED }
            val suspended = allHolds.filter { it.status == HoldStatus.SUSPENDED }
            val waiting = allHolds.filter { it.status == HoldStatus.WAITING }
            holds[HoldStatus.RESERVED] = reserved
            holds[HoldStatus.SNOOZED] = snoozed
            holds[HoldStatus.SUSPENDED] = suspended
            holds[HoldStatus.WAITING] = waiting
            // This checks the four groups, not allHolds. A hold whose status is none of these four
            // would leave isEmpty true while analytics below still fires.
            val isEmpty = reserved.isEmpty() &&
                    snoozed.isEmpty() &&
                    suspended.isEmpty() &&
                    waiting.isEmpty()

            // The stored auto_borrows_enabled value is read only when the library allows
            // auto-borrows. Otherwise the result is false whatever is stored.
            val isAutoBorrowEnabled = if (autoBorrowsEnabled) {
                val tableHelper = chain.interceptors as PostPlayInfoTableHelper

                tableHelper.internalGetBooleanValueForColumn("auto_borrows_enabled")
            } else {
                false
            }

            // The loading above runs on the calling thread, and only the fragment call is moved to
            // the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                val holdsFragment = chain.eventListener as BrandedHoldsFragment?
                holdsFragment?.onDataLoaded(
                        isAutoBorrowEnabled,
                        lendingWindow,
                        fetchHoldsStatusMessage,
                        holds,
                        isEmpty
                )
            }

            // Analytics runs right after the UI update is posted, without waiting for it, and only
            // when at least one hold came back.
            if (allHolds.isNotEmpty()) {
                val analyticsService = chain.size as BusinessAnalyticsServiceImpl
                analyticsService.onHoldsGridViewLoaded(allHolds)
            }

        } catch (throwable: Throwable) {
            // This catch also covers a failed cast of a chain member and any failure in fetching
            // the status message or reading the table.
            CoroutineScope(Dispatchers.Main).launch {
                val holdsFragment = chain.eventListener as BrandedHoldsFragment?
                holdsFragment?.onError((chain.request as FrameworkService).getString(R.string.generic_error))
            }
        }
    }
}
