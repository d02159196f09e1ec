/*
 * Reports a finished favorite update. On success it logs the series favorite click with the new
 * state before notifying the callback, and on failure it shows the generic error.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R

class UpdateFavoriteResultTask(
        private val successful: Boolean,
        private val impl: BrowseSeriesControllerImpl,
        private val favorited: Boolean) {

    fun run() {
        if (successful) {
            impl.businessAnalyticsService.onSeriesFavoriteClicked(
                    impl.series.id,
                    favorited
            )

            impl.callback?.onUpdateFavoriteSuccess(favorited)
        } else {
            impl.callback?.onFailure(Framework.getString(R.string.generic_error), false)
        }
    }
}
