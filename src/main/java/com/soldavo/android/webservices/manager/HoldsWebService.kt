/*
 * Declares the hold and title-request operations for a user string. These cover listing,
 * per-patron status, adding, fetching one item by id and cancelling, plus suspend, unsuspend,
 * snooze and decline for holds only. Every call here may return null instead of a Response, so
 * callers must handle a missing result. Cancelling a title request takes a HoldRecord, the same
 * type that hold actions use.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.webservices.Response

interface HoldsWebService {

    /**
     * Lists the user's holds, and getTitleRequestsForUser is the matching call for title requests.
     */
    fun getHoldsForUser(user: String): Response?

    fun getHoldStatusForPatronWithId(user: String, patronId: Long): Response?

    fun addPatronHold(user: String, titleId: Long, patronId: Long): Response?

    fun getHoldWithId(user: String, holdId: String): Response?

    fun cancelHold(user: String, hold: HoldRecord): Response?

    fun suspendHold(user: String, hold: HoldRecord): Response?

    fun unsuspendHold(user: String, hold: HoldRecord): Response?

    fun snoozeHold(user: String, hold: HoldRecord): Response?

    fun declineHold(user: String, hold: HoldRecord): Response?

    fun getTitleRequestsForUser(user: String): Response?

    fun getTitleRequestsStatusForPatronWithId(user: String, patronId: Long): Response?

    fun addPatronTitleRequest(user: String, titleId: Long, patronId: Long): Response?

    fun getRequestWithId(user: String, requestId: String): Response?

    fun cancelTitleRequest(user: String, request: HoldRecord): Response?

}
