/*
 * Builds hold and title-request paths by appending fixed segments and the given IDs to baseUrl.
 * The methods keep no state and do not depend on each other. Every segment starts with a slash, so
 * a baseUrl that ends in one produces a double slash. Nullable IDs go through
 * StringBuilder.append, which writes null as the text "null".
 */
package com.soldavo.android.webservices.manager

class HoldsWebServiceUrlProviderImpl(val baseUrl: String) : HoldsWebServiceUrlProvider {

    /**
     * This is the patron-scoped hold resource. For example, baseUrl B, user u1, patron 7 and id h9
     * give B/users/u1/patrons/7/holds/h9.
     */
    override fun userPatronHoldsUrl(userId: String?, patronId: Long, id: String?): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/").append(id).toString()

    /**
     * This path is user-scoped and has no patron segment, unlike the patron-scoped title-request
     * path below.
     */
    override fun userTitleRequestsUrl(userId: String, requestId: String): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/title-requests/").append(requestId).toString()

    override fun userHoldsUrl(userId: String, holdId: String): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/holds/").append(holdId).toString()

    /**
     * The fixed segment status takes the place of an ID, giving B/users/u1/patrons/7/holds/status.
     */
    override fun userPatronHoldsStatusUrl(userId: String?, patronId: Long): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/status").toString()

    override fun userPatronTitleRequestsStatusUrl(userId: String?, patronId: Long): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/title-requests/status").toString()

    override fun userPatronTitleRequestsUrl(userId: String?, patronId: Long, id: String?): String = StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/title-requests/").append(id).toString()

    // holds related urls

    override fun userPatronDeclineHoldUrl(userId: String?, patronId: Long, holdId: String?): String {
        // This is the userPatronHoldsUrl prefix plus an action segment, e.g.
        // B/users/u1/patrons/7/holds/h9/decline. The snooze, suspend and unsuspend builders below
        // differ only in that last segment.
        return StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/").append(holdId).append("/decline").toString()
    }

    override fun userPatronSnoozeHoldUrl(userId: String?, patronId: Long, holdId: String?): String {
        return StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/").append(holdId).append("/snooze").toString()
    }

    override fun userPatronSuspendHoldUrl(userId: String?, patronId: Long, holdId: String?): String {
        return StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/").append(holdId).append("/suspend").toString()
    }

    override fun userPatronUnsuspendUrl(userId: String?, patronId: Long, holdId: String?): String {
        return StringBuilder().append(baseUrl).append("/users/").append(userId).append("/patrons/").append(patronId).append("/holds/").append(holdId).append("/unsuspend").toString()
    }

}
