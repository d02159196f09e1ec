/*
 * Contract for reporting that a named view was shown.
 */
package com.soldavo.android.controller

interface AnalyticsController {
    fun onShowViewRequested(name: String)
}
