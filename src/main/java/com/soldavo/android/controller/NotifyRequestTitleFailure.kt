/*
 * Tells the callback a title request failed, always with a fixed
 * PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED error plus the given library card URL.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.SeriesTitleListItem

suspend fun BrowseSeriesControllerImpl.notifyRequestTitleFailure(
    title: SeriesTitleListItem, libraryCardUrl: String
) {
    callback?.onTitleRequestFailed(
        title, ErrorResponse("", ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED), libraryCardUrl
    )
}
