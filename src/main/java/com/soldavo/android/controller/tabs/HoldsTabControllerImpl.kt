/*
 * Fetches the signed-in patron's holds on a background coroutine and gives the screen a flat,
 * sectioned list of rows to show. loadData makes up to three web requests in order: the library
 * hold settings (only until they have loaded once), the holds status message, and the holds list.
 * It then switches to the main thread to build the rows and pass them to the Callback. Callback
 * must be set before results arrive, because every screen update goes through it and is skipped
 * when it is null. If the holds list request fails, an error snackbar is shown instead of rows.
 */
package com.soldavo.android.controller.tabs

import com.soldavo.android.analytics.GenericPageLoadEvent
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.HoldsListFooter
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.app.App
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.graphql.LibraryHoldsInfo
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.EmptyHoldsItem

class HoldsTabControllerImpl {

    val frameworkService = DefaultFrameworkService.instance
    val userPreferences = Framework.instance.userPreferencesDataStore
    val webService = Framework.instance.webService
    val businessAnalyticsWebService = Framework.instance.businessAnalyticsService

    var callback: Callback? = null

    /** The screen that shows the holds: the branded holds screen, or the holds tab. */
    interface Callback {
        val holdsRecyclerView: RecyclerView
        fun showHolds(items: MutableList<Any>)
    }

    /**
     * -1 also results when the settings load but carry no lending window, so in that case they are
     * fetched again on the next call.
     */
    var lendingWindow = -1

    var libraryAutoBorrowsEnabled: Boolean = false

    /**
     * Each call starts a new coroutine in a fresh scope, so overlapping calls run independently
     * and each may call showHolds. Nothing here cancels them when the screen goes away.
     */
    fun loadData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val authToken = frameworkService.user.authToken
                // With no token, only an EmptyHoldsItem is shown, with no status row, no footer
                // and no analytics events.
                if (authToken.isBlank()) {
                    // changing to loaded layout to show something
                    CoroutineScope(Dispatchers.Main).launch { callback?.showHolds(mutableListOf(EmptyHoldsItem())) }
                    return@launch
                }

                // lendingWindow stays negative until the first successful load, so library settings
                // are fetched once per controller; after a failure they are fetched again next load.
                if (lendingWindow < 0) {
                    val libraryHoldsInfo = try {
                        (webService.getPatronLibraryHoldsInfo() as OkWithDataResponse<LibraryHoldsInfo>).data
                    } catch (e: Throwable) {
                        // auto borrows stay off while the library settings can't be loaded
                        null
                    }
                    lendingWindow = libraryHoldsInfo?.lendingWindow ?: -1
                    libraryAutoBorrowsEnabled = libraryHoldsInfo?.autoBorrowsEnabled ?: false
                }
                // Any failure here leaves the status as an empty string, including a missing user
                // or a response of another type that fails the cast. The Status row is still added
                // with that empty text.
                val status: String = try {
                    val user = Framework.instance.user!!
                    val patronHoldsStatus =
                        (webService.getHoldStatusForPatronWithId(user.patronId, user.userId) as OkWithDataResponse<PatronHoldsStatusMessage>).data
                    patronHoldsStatus.currentHoldsMessage + "\n" + patronHoldsStatus.remainingHoldsMessage
                } catch (e: Throwable) {
                    ""
                }

                // A failed holds request is passed on to the outer catch, which shows the error
                // snackbar.
                val data: List<HoldListItem> = try {
                    (webService.getHoldsForUser(Framework.instance.user!!.userId) as OkWithDataResponse<List<HoldListItem>>).data
                } catch (e: Throwable) {
                    throw e
                }
                val holdStatusMap = LinkedHashMap<HoldStatus, List<HoldListItem>>()
                // Each filter keeps the server's order within its status. An item whose status is
                // none of these four lands in no list, so it is not shown and does not count
                // toward noHoldsAtAll.
                val reserved = data.filter {
                    it.status == HoldStatus.RESERVED
                }
                val snoozed = data.filter {
                    it.status == HoldStatus.SNOOZED
                }
                val suspended = data.filter {
                    it.status == HoldStatus.SUSPENDED
                }
                val waiting = data.filter {
                    it.status == HoldStatus.WAITING
                }
                holdStatusMap[HoldStatus.RESERVED] = reserved
                holdStatusMap[HoldStatus.SNOOZED] = snoozed
                holdStatusMap[HoldStatus.SUSPENDED] = suspended
                holdStatusMap[HoldStatus.WAITING] = waiting
                val noHoldsAtAll = (reserved.isEmpty() && snoozed.isEmpty()
                        && suspended.isEmpty() && waiting.isEmpty())
                val autoBorrowedEnabled =
                    libraryAutoBorrowsEnabled && userPreferences.internalGetBooleanValueForColumn(
                        "auto_borrows_enabled"
                    )
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.apply {
                        val dataList = ArrayList<Any>()
                        val context = holdsRecyclerView.context
                        // With no holds, the rows are only the status and an EmptyHoldsItem, with
                        // no footer.
                        if (noHoldsAtAll) {
                            dataList.add(BrandedHoldsFragment.Status(status))
                            dataList.add(EmptyHoldsItem())
                        } else {
                            // Reserved items never get a header, and empty groups get neither a
                            // header nor rows. For example, two reserved holds and one waiting
                            // hold give: Status, both reserved items, Header(waiting label), the
                            // waiting item, then HoldsListFooter.
                            dataList.add(BrandedHoldsFragment.Status(status))
                            holdStatusMap[HoldStatus.RESERVED]?.let { dataList.addAll(it) }
                            holdStatusMap[HoldStatus.SNOOZED]?.let {
                                if (it.isNotEmpty()) {
                                    dataList.add(BrandedHoldsFragment.Header(context.getString(R.string.snoozed_label)))
                                    dataList.addAll(it)
                                }
                            }
                            holdStatusMap[HoldStatus.SUSPENDED]?.let {
                                if (it.isNotEmpty()) {
                                    dataList.add(BrandedHoldsFragment.Header(context.getString(R.string.suspended_label)))
                                    dataList.addAll(it)
                                }
                            }
                            holdStatusMap[HoldStatus.WAITING]?.let {
                                if (it.isNotEmpty()) {
                                    dataList.add(BrandedHoldsFragment.Header(context.getString(R.string.waiting_label)))
                                    dataList.addAll(it)
                                }
                            }
                            dataList.add(HoldsListFooter())
                        }
                        showHolds(dataList)
                        // The page load event is sent only when a callback is present to show the
                        // rows.
                        this@HoldsTabControllerImpl.businessAnalyticsWebService.onPageLoaded(
                            GenericPageLoadEvent(
                                BusinessAnalyticsViewName.HOLDS
                            )
                        )
                    }
                }

                // This runs on the background thread whether or not a callback is set, and may be
                // sent before the main-thread block has shown the rows.
                if (data.isNotEmpty()){
                    businessAnalyticsWebService.onHoldsGridViewLoaded(data)
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.apply {
                        // LENGTH_INDEFINITE keeps the message up until the user acts. A Snackbar
                        // dismisses itself when its action is tapped, so the empty action body
                        // makes the OK button simply close it.
                        val snackBar = Snackbar.make(
                            holdsRecyclerView,
                            App.instance.getString(R.string.generic_error),
                            Snackbar.LENGTH_INDEFINITE
                        )
                        snackBar.setAction(R.string.ok_button_label) { }
                        snackBar.updateMaxLinesForHoopla()
                        snackBar.show()
                    }
                }
            }
        }
    }

}
