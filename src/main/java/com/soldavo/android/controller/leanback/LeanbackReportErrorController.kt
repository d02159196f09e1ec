package com.soldavo.android.controller.leanback

import com.soldavo.android.controller.Controller

/** Sends an error report for the title named in the screen's arguments; onActive takes the Callback. */
interface LeanbackReportErrorController : Controller<Any> {
    fun reportError(issue: String, notes: String)

    interface Callback {
        fun onErrorReported()
    }
}
