/*
 * Declares the holds tab contract: loadData reports holds grouped by HoldStatus with a total
 * count, a refresh flag and a nullable nextPage string, or else an error or a separate
 * unauthenticated signal.
 */
package com.soldavo.android.controller.tabs

import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.controller.Controller

interface HoldsTabController : Controller<HoldsTabController.Callback> {
    fun loadData()

    interface Callback {
        fun onDataLoaded(isRefresh: Boolean, totalCount: Int, nextPage: String?, holdsByStatus: Map<HoldStatus, List<HoldListItem>>)
        fun onError(message: String?)
        fun onUnauthenticatedDataLoaded()
    }
}
