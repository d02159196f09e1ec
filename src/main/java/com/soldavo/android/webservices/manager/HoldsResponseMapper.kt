package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

public class HoldsResponseMapper(public val impl: HoldsWebServiceImpl, private val classId: Int) :
    Function1<ServerResponse, Any?> {
  /**
   * Only ids 5 and 7 reach here; both read a hold list.
   */
  private fun invokeList(response: ServerResponse): List<*>? = when (classId) {
    5 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldListItemList) as List<*>?
    else -> impl.handleResponse(response, JSONResponseParser::jsonToHoldListItemList) as List<*>?
  }

  /**
   * Ids 0 to 2, 4 and 6 read one hold record, 3 the holds status, 5 and 7 a hold list through
   * invokeList, and any other id the title request status.
   */
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    0 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
    1 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
    2 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
    3 -> impl.handleResponse(response, JSONResponseParser::jsonToPatronHoldsStatusMessage) as PatronHoldsStatusMessage?
    4 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
    5 -> invokeList(response)
    6 -> impl.handleResponse(response, JSONResponseParser::jsonToHoldRecord) as HoldRecord?
    7 -> invokeList(response)
    else -> impl.handleResponse(response, JSONResponseParser::jsonToPatronTitleRequestsStatusMessage) as PatronTitleRequestsStatusMessage?
  }
}
