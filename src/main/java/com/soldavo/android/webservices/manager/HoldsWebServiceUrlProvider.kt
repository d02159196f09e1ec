package com.soldavo.android.webservices.manager

/**
 * Every URL may be null. List URLs take a String holdId or requestId, per-patron URLs take a Long
 * patronId, and per-item actions also take a holdId or id. A null user id or item id is written as
 * the text "null".
 */
interface HoldsWebServiceUrlProvider {

    /**
     * userId is the first argument of every builder.
     */
    fun userHoldsUrl(userId: String, holdId: String): String?

    fun userPatronHoldsStatusUrl(userId: String?, patronId: Long): String?

    fun userPatronHoldsUrl(userId: String?, patronId: Long, id: String?): String?

    fun userPatronSuspendHoldUrl(userId: String?, patronId: Long, holdId: String?): String?

    fun userPatronUnsuspendUrl(userId: String?, patronId: Long, holdId: String?): String?

    fun userPatronSnoozeHoldUrl(userId: String?, patronId: Long, holdId: String?): String?

    fun userPatronDeclineHoldUrl(userId: String?, patronId: Long, holdId: String?): String?

    fun userTitleRequestsUrl(userId: String, requestId: String): String?

    fun userPatronTitleRequestsStatusUrl(userId: String?, patronId: Long): String?

    fun userPatronTitleRequestsUrl(userId: String?, patronId: Long, id: String?): String?

}
