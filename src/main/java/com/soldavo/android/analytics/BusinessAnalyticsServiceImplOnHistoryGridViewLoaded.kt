/*
 * Logs a grid-loaded event for the history view, whose value wraps the per-title values in an
 * items array; a missing web service sends nothing and any error is swallowed.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.TitleListItem

internal suspend fun onHistoryGridViewLoaded(impl: BusinessAnalyticsServiceImpl, historyTitles: List<TitleListItem>) {
    try {
        val service = impl.analyticsWebService ?: return
        // Title values are joined with commas, so titles A and B give {"items":[A,B]} and an empty
        // list gives {"items":[]}.
        val items = historyTitles.joinToString(separator = ",", transform = { impl.createTitleListItemValue(it) })
        val event = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            impl.putGridViewLoadedInteractionCategoryLabel(this)
            set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HISTORY))
            set(
                "value",
                StringBuilder()
                    .append("{")
                    .append("\"items\":")
                    .append("[$items]")
                    .append("}")
                    .toString()
            )
        }
        service.logEvent(event)
    } catch (exc: Throwable) {
    }
}
