/*
 * Implements the holds and title-requests operations as REST calls that an injected HttpClient
 * sends on behalf of one User. Each method takes a path template from the companion object and
 * fills {user_id} from the user and {patron_id} or {hold_id} from its arguments, or appends an id
 * to it. It then attaches the user's auth token and, for calls that return data, a response
 * parser, and executes the request. Every method follows the same pattern: a nullable local starts
 * as null and is set only when execute returns. Any Throwable thrown while building or executing
 * is caught and discarded, and the method then returns null. The constructor's client and user are
 * the only state the calls share.
 */
package com.soldavo.android.webservices.manager.holds

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.User
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.webservices.HttpRequest
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.client.HttpClient
import com.soldavo.android.webservices.responseparser.HoldListParser
import com.soldavo.android.webservices.responseparser.HoldRecordParser
import com.soldavo.android.webservices.responseparser.PatronHoldsStatusMessageParser
import com.soldavo.android.webservices.responseparser.PatronTitleRequestsStatusMessageParser

/**
 * The user's id and auth token are read again on every call, not copied at construction.
 */
class HoldsWSManagerImpl(private val httpClient: HttpClient, private val user: User) : HoldsWSManager {

    override fun getHoldsForUser(): WSAsyncTask.ServerResponse<List<HoldListItem>>? {
        // This stays null unless execute returns normally; the empty catch below leaves it
        // unchanged.
        var response: WSAsyncTask.ServerResponse<List<HoldListItem>>? = null
        try {
            // The template ends in '/', so user id 42 gives /users/42/holds/. HoldListParser is
            // paired with the List<HoldListItem> builder type.
            val request = HttpRequest.Builder<List<HoldListItem>>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(USER_HOLDS_URL.replace("{user_id}", user.id))
                    .setResponseParser(HoldListParser())
                    .setAuthToken(user.authToken)
                    .build()
            // A Throwable thrown here or by any builder step above is caught below and dropped, so
            // the method returns null in that case.
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * This works like getHoldsForUser but uses the title-requests template, e.g.
     * /users/42/title-requests/.
     */
    override fun getTitleRequestsForUser(): WSAsyncTask.ServerResponse<List<HoldListItem>>? {
        var response: WSAsyncTask.ServerResponse<List<HoldListItem>>? = null
        try {
            val request = HttpRequest.Builder<List<HoldListItem>>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(USER_REQUESTS_URL.replace("{user_id}", user.id))
                    .setResponseParser(HoldListParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * The id is appended right after the template's trailing slash: user 42 and id "abc" give
     * /users/42/holds/abc. An empty id leaves the bare collection path.
     */
    override fun getHoldWithId(id: String): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(USER_HOLDS_URL.replace("{user_id}", user.id) + id)
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * This mirrors getHoldWithId on the title-requests path. The result is still parsed as a
     * HoldRecord.
     */
    override fun getRequestWithId(id: String): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(USER_REQUESTS_URL.replace("{user_id}", user.id) + id)
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun addPatronHoldForContent(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            // The POST goes to the patron's holds collection with the content id as the last
            // segment: user 42, patron 7 and content 99 give /users/42/patrons/7/holds/99. No body
            // is set.
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.POST)
                    .setRelativeUrl(PATRON_HOLDS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", patronId.toString()) + contentId)
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun cancelHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Any>? {
        var response: WSAsyncTask.ServerResponse<Any>? = null
        try {
            // The DELETE uses the same path shape as creation, but the last segment is the hold's
            // own id, not a content id. Hold 5 of patron 7 gives /users/42/patrons/7/holds/5. No
            // parser is set here.
            val request = HttpRequest.Builder<Any>()
                    .setMethod(Method.DELETE)
                    .setRelativeUrl(PATRON_HOLDS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString()) + holdRecord.id)
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun declineHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Any>? {
        var response: WSAsyncTask.ServerResponse<Any>? = null
        try {
            // Here {hold_id} is filled inside the path rather than appended:
            // /users/42/patrons/7/holds/5/decline. The PUT carries no body and no parser.
            val request = HttpRequest.Builder<Any>()
                    .setMethod(Method.PUT)
                    .setRelativeUrl(DECLINE_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString())
                            .replace("{hold_id}", holdRecord.id.toString()))
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * This uses the same path pattern as decline, ending in /snooze. Unlike decline, the response
     * is parsed back into a HoldRecord.
     */
    override fun snoozeHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.PUT)
                    .setRelativeUrl(SNOOZE_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString())
                            .replace("{hold_id}", holdRecord.id.toString()))
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun suspendHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            // Only suspend attaches a body, an empty JSON object "{}". The other PUT calls in this
            // class set none.
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.PUT)
                    .setRelativeUrl(SUSPEND_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString())
                            .replace("{hold_id}", holdRecord.id.toString()))
                    .setJsonBody("{}")
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * This is the counterpart of suspendHold on the /unsuspend path, and unlike suspend it sends
     * no JSON body.
     */
    override fun unsuspendHold(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.PUT)
                    .setRelativeUrl(UNSUSPEND_URL                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString())
                            .replace("{hold_id}", holdRecord.id.toString()))
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun addPatronTitleRequest(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<HoldRecord>? {
        var response: WSAsyncTask.ServerResponse<HoldRecord>? = null
        try {
            // This mirrors addPatronHoldForContent on the title-requests collection: user 42,
            // patron 7 and content 99 give /users/42/patrons/7/title-requests/99.
            val request = HttpRequest.Builder<HoldRecord>()
                    .setMethod(Method.POST)
                    .setRelativeUrl(PATRON_REQUESTS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", patronId.toString()) + contentId)
                    .setResponseParser(HoldRecordParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun cancelTitleRequest(holdRecord: HoldRecord): WSAsyncTask.ServerResponse<Unit>? {
        var response: WSAsyncTask.ServerResponse<Unit>? = null
        try {
            // Title requests are addressed through the same HoldRecord type as holds:
            // holdRecord.id is appended to the patron's title-requests path. The payload type here
            // is Unit, while cancelHold uses Any.
            val request = HttpRequest.Builder<Unit>()
                    .setMethod(Method.DELETE)
                    .setRelativeUrl(PATRON_REQUESTS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", holdRecord.patronId.toString()) + holdRecord.id)
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    override fun getHoldStatusForPatronWithId(patronId: Long): WSAsyncTask.ServerResponse<PatronHoldsStatusMessage>? {
        var response: WSAsyncTask.ServerResponse<PatronHoldsStatusMessage>? = null
        try {
            // No id is appended; the fixed suffix gives /users/42/patrons/7/holds/status, parsed
            // into PatronHoldsStatusMessage.
            val request = HttpRequest.Builder<PatronHoldsStatusMessage>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(PATRON_HOLDS_STATUS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", patronId.toString()))
                    .setResponseParser(PatronHoldsStatusMessageParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * This is the same as getHoldStatusForPatronWithId on /title-requests/status, with
     * PatronTitleRequestsStatusMessageParser building the payload.
     */
    override fun getTitleRequestsStatusForPatronWithId(patronId: Long): WSAsyncTask.ServerResponse<PatronTitleRequestsStatusMessage>? {
        var response: WSAsyncTask.ServerResponse<PatronTitleRequestsStatusMessage>? = null
        try {
            val request = HttpRequest.Builder<PatronTitleRequestsStatusMessage>()
                    .setMethod(Method.GET)
                    .setRelativeUrl(PATRON_REQUESTS_STATUS_URL
                            .replace("{user_id}", user.id)
                            .replace("{patron_id}", patronId.toString()))
                    .setResponseParser(PatronTitleRequestsStatusMessageParser())
                    .setAuthToken(user.authToken)
                    .build()
            response = httpClient.execute(request)
        } catch (e: Throwable) {
        }
        return response
    }

    /**
     * These are relative paths filled by plain String.replace on literal tokens, so any
     * placeholder that is not replaced stays in the path as written.
     */
    companion object {
        /**
         * Templates that end in '/' are used by appending an id after the slash. Dropping the
         * slash would fuse the id into the previous segment.
         */
        private const val USER_HOLDS_URL     = "/users/{user_id}/holds/"
        private const val USER_REQUESTS_URL  = "/users/{user_id}/title-requests/"
        private const val PATRON_HOLDS_URL    = "/users/{user_id}/patrons/{patron_id}/holds/"
        /**
         * The action templates embed {hold_id} before a trailing verb and must not have an id
         * appended. Each method fills all three placeholders.
         */
        private const val DECLINE_URL         = "/users/{user_id}/patrons/{patron_id}/holds/{hold_id}/decline"
        private const val SNOOZE_URL          = "/users/{user_id}/patrons/{patron_id}/holds/{hold_id}/snooze"
        private const val SUSPEND_URL         = "/users/{user_id}/patrons/{patron_id}/holds/{hold_id}/suspend"
        private const val UNSUSPEND_URL       = "/users/{user_id}/patrons/{patron_id}/holds/{hold_id}/unsuspend"
        private const val PATRON_REQUESTS_URL = "/users/{user_id}/patrons/{patron_id}/title-requests/"
        /**
         * The status templates take no id and end without a slash, so nothing may be appended to
         * them.
         */
        private const val PATRON_HOLDS_STATUS_URL    = "/users/{user_id}/patrons/{patron_id}/holds/status"
        private const val PATRON_REQUESTS_STATUS_URL = "/users/{user_id}/patrons/{patron_id}/title-requests/status"
    }
}
