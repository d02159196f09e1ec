/*
 * Passes a rating summary's average and total count to the callback; skipped when no callback is
 * set.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

fun TitleDetailsControllerImpl.notifyGenericRatingsLoaded(ratingSummary: UserRatingSummary) {
    callback?.onGenericRatingsLoaded(ratingSummary.averageRating, ratingSummary.totalRatings)
}
