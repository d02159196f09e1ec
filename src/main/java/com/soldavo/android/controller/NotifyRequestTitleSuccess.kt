/*
 * Passes the updated title to the callback's success handler when a callback exists.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.SeriesTitleListItem

suspend fun BrowseSeriesControllerImpl.notifyRequestTitleSuccess(updatedTitle: SeriesTitleListItem) {
    callback?.onTitleRequestSuccessful(updatedTitle)
}
