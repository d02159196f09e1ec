package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

// Hands a holds ServerResponse to HoldsWebServiceImpl.handleResponse together with the parser
// that classId selects.
class ServerResponseMapper(
    private val impl: HoldsWebServiceImpl,
    private val classId: Int
) : (ServerResponse) -> Any? {

    /**
     * Ids 0, 1 and 4 to 6 parse one hold record, 2 and 7 a hold list, 3 the holds status, and any
     * value above 7 the title request status.
     */
    override fun invoke(response: ServerResponse) = when(classId) {
        0 -> {
            // A non-null result of another type makes the cast throw ClassCastException.
            impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
        }
        1 -> {
            impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
        }
        2 -> {
            // Branches 2 and 7 both run jsonToHoldListItemList, so they produce the same kind of
            // list.
            impl.handleResponse(response, JSONResponseParser::jsonToHoldListItemList) as List<*>?
        }
        3 -> {
            // jsonToPatronHoldsStatusMessage reads currentHoldsMessage and remainingHoldsMessage straight from the body,
            // each "" when absent.
            impl.handleResponse(response, JSONResponseParser::jsonToPatronHoldsStatusMessage) as PatronHoldsStatusMessage?
        }
        4 -> {
            impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
        }
        5 -> {
            impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
        }
        6 -> {
            impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
        }
        7 -> {
            impl.handleResponse(response, JSONResponseParser::jsonToHoldListItemList) as List<*>?
        }
        else -> {
            // jsonToPatronTitleRequestsStatusMessage reads currentTitleRequestMessage and remainingTitleRequestsMessage, each ""
            // when absent.
            impl.handleResponse(response, JSONResponseParser::jsonToPatronTitleRequestsStatusMessage) as PatronTitleRequestsStatusMessage?
        }
    }
}
