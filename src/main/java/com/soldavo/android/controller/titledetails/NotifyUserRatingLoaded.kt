/*
 * Passes the user's own rating, converted to Float, with the total rating count to the callback,
 * if set.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

fun TitleDetailsControllerImpl.notifyUserRatingLoaded(ratingSummary: UserRatingSummary) {
    callback?.onUserRatingLoaded(ratingSummary.userRating.toFloat(), ratingSummary.totalRatings)
}
