package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.webservices.ServerResponse

public class HoldsWebServiceImplSnoozeHoldLambda(public val impl: HoldsWebServiceImpl, private val classId: Int) :
    Function1<ServerResponse, Any?> {
  /**
   * Only ids 5 and 7 reach here. 5 uses parser 26, and everything else uses 28.
   */
  private fun invokeList(response: ServerResponse): List<*>? = when (classId) {
    5 -> impl.handleResponse(response, SearchResponseParser(26)) as List<*>?
    else -> impl.handleResponse(response, SearchResponseParser(28)) as List<*>?
  }

  /**
   * For ids 1 to 8, parser number is 21 plus classId. For example, 3 uses 24, and 7 reaches 28
   * through invokeList. Id 0 uses a different parser family.
   */
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    0 -> impl.handleResponse(response, FetchEmailResponseParser(1)) as HoldRecord?
    1 -> impl.handleResponse(response, SearchResponseParser(22)) as HoldRecord?
    2 -> impl.handleResponse(response, SearchResponseParser(23)) as HoldRecord?
    3 -> impl.handleResponse(response, SearchResponseParser(24)) as PatronHoldsStatusMessage?
    4 -> impl.handleResponse(response, SearchResponseParser(25)) as HoldRecord?
    5 -> invokeList(response)
    6 -> impl.handleResponse(response, SearchResponseParser(27)) as HoldRecord?
    7 -> invokeList(response)
    else -> impl.handleResponse(response, SearchResponseParser(29)) as PatronTitleRequestsStatusMessage?
  }
}
