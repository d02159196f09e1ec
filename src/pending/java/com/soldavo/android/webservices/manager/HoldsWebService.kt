package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.webservices.Response

/**
 * Every method returns a nullable Response, so a call can yield null as well as a Response with a
 * null payload; check both. Holds and title requests share HoldRecord and HoldListItem.
 */
interface HoldsWebService {

    /**
     * user comes first in every method here. Per-patron calls also take a Long patronId.
     */
    fun getHoldsForUser(user: String): Response<out List<HoldListItem?>?>?

    fun getHoldStatusForPatronWithId(user: String, patronId: Long): Response<PatronHoldsStatusMessage?>?

    fun addPatronHold(user: String, titleId: Long, patronId: Long): Response<HoldRecord?>?

    fun getHoldWithId(user: String, holdId: String): Response<HoldRecord?>?

    fun cancelHold(user: String, hold: HoldRecord): Response<out Any?>?

    fun suspendHold(user: String, hold: HoldRecord): Response<out Any?>?

    fun unsuspendHold(user: String, hold: HoldRecord): Response<out Any?>?

    fun snoozeHold(user: String, hold: HoldRecord): Response<HoldRecord?>?

    fun declineHold(user: String, hold: HoldRecord): Response<out Any?>?

    fun getTitleRequestsForUser(user: String): Response<out List<HoldListItem?>?>?

    fun getTitleRequestsStatusForPatronWithId(user: String, patronId: Long): Response<PatronTitleRequestsStatusMessage?>?

    fun addPatronTitleRequest(user: String, titleId: Long, patronId: Long): Response<HoldRecord?>?

    fun getRequestWithId(user: String, requestId: String): Response<HoldRecord?>?

    fun cancelTitleRequest(user: String, request: HoldRecord): Response<out Any?>?

}
