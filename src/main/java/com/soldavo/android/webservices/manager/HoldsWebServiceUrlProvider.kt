package com.soldavo.android.webservices.manager

/**
 * Every URL may be null. List URLs take a String userKey, per-patron URLs take a Long patronKey,
 * and per-item actions also take an instanceKey. A null user or instance key is written as the
 * text "null".
 */
interface HoldsWebServiceUrlProvider {

    /**
     * forUserLogin is the first argument of every builder.
     */
    fun userHoldsUrl(forUserLogin: String, userKey: String): String?

    fun userPatronHoldsStatusUrl(forUserLogin: String?, patronKey: Long): String?

    fun userPatronHoldsUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

    fun userPatronSuspendHoldUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

    fun userPatronUnsuspendUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

    fun userPatronSnoozeHoldUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

    fun userPatronDeclineHoldUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

    fun userTitleRequestsUrl(forUserLogin: String, userKey: String): String?

    fun userPatronTitleRequestsStatusUrl(forUserLogin: String?, patronKey: Long): String?

    fun userPatronTitleRequestsUrl(forUserLogin: String?, patronKey: Long, instanceKey: String?): String?

}
