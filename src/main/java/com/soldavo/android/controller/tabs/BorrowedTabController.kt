/*
 * Declares the borrowed tab contract: loadData answers through Callback, which also extends
 * ErrorHandler, with BorrowedTabData or a nullable error message, and isEstEnabled is a direct
 * query.
 */
package com.soldavo.android.controller.tabs

import com.soldavo.android.bean.v4.BorrowedTabData
import com.soldavo.android.controller.Controller
import com.soldavo.android.task.v2.ErrorHandler

interface BorrowedTabController : Controller<BorrowedTabController.Callback> {

    fun loadData()

    interface Callback : ErrorHandler {
        fun onDataLoaded(data: BorrowedTabData)
        fun onError(message: String?)
    }

    fun isEstEnabled(): Boolean
}
