/*
 * Declares the web-service operations on holds and title requests: listing them, fetching one by
 * id, creating, cancelling, declining, snoozing, suspending and resuming them, and reading a
 * patron's status. Every method returns a nullable WSAsyncTask.ServerResponse with a typed payload
 * directly, with no callback.
 */
package com.soldavo.android.webservices.manager.holds

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.task.v2.WSAsyncTask

/**
 * Operations on an existing hold or request take a HoldRecord, whose patron id and id locate it on
 * the server. Create calls take a raw patron id and content id instead.
 */
interface HoldsWSManager {

    /**
     * The two list calls cover the current user as a whole. The other calls each target one
     * patron's hold or request, or that patron's status.
     */
    fun getHoldsForUser(): WSAsyncTask.ServerResponse<List<HoldListItem>>?
    fun getTitleRequestsForUser(): WSAsyncTask.ServerResponse<List<HoldListItem>>?
    fun getHoldWithId(id: String): WSAsyncTask.ServerResponse<HoldRecord>?
    fun getRequestWithId(id: String): WSAsyncTask.ServerResponse<HoldRecord>?
    fun addPatronHoldForContent(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<HoldRecord>?
    fun cancelHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Any>?
    fun declineHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Any>?
    fun snoozeHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>?
    fun suspendHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>?
    fun unsuspendHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>?
    fun addPatronTitleRequest(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<HoldRecord>?
    fun cancelTitleRequest(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Unit>?
    fun getHoldStatusForPatronWithId(patronId: Long): WSAsyncTask.ServerResponse<PatronHoldsStatusMessage>?
    fun getTitleRequestsStatusForPatronWithId(patronId: Long): WSAsyncTask.ServerResponse<PatronTitleRequestsStatusMessage>?

}
