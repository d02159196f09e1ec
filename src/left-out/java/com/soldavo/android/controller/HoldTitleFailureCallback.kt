/*
 * Turns a hold or borrow failure for one series title into a callback to the UI and a matching
 * analytics event. The classId passed in at construction picks both targets, and the series id
 * comes from the controller.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.SeriesTitleListItem
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl

class HoldTitleFailureCallback(private val impl: BrowseSeriesControllerImpl,
                               private val item: SeriesTitleListItem,
                               private val classId: Int): Function1<ErrorResponse, Unit> {
    override operator fun invoke(errorResponse: ErrorResponse) {
        // Both 0 and 3 map to hold, and both 1 and 2 map to borrow; for example, classId 2 calls
        // onBorrowFailed and onSeriesBorrowFailure. Any other value reports a generic request
        // failure. The callback always gets an empty string as its third argument.
        when (classId) {
            0 -> {
                impl.callback?.onHoldFailed(item, errorResponse, "")
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSeriesHoldFailure(impl.series.id, item.titleId, errorResponse.error)
            }
            1 -> {
                impl.callback?.onBorrowFailed(item, errorResponse, "")
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSeriesBorrowFailure(impl.series.id, item.titleId, errorResponse.error)
            }
            2 -> {
                impl.callback?.onBorrowFailed(item, errorResponse, "")
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSeriesBorrowFailure(impl.series.id, item.titleId, errorResponse.error)
            }
            3 -> {
                impl.callback?.onHoldFailed(item, errorResponse, "")
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSeriesHoldFailure(impl.series.id, item.titleId, errorResponse.error)
            }
            else -> {
                // The analytics event is still recorded when the callback is null, because only
                // the callback call is null-guarded.
                impl.callback?.onTitleRequestFailed(item, errorResponse, "")
                (impl.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSeriesRequestFailure(impl.series.id, item.titleId, errorResponse.error)
            }
        }
    }
}
