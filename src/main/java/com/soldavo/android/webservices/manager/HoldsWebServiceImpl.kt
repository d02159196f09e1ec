package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response

public class HoldsWebServiceImpl(public val urlProvider: HoldsWebServiceUrlProviderImpl, public val httpClient: HttpUrlConnectionClient) {
  // Runs the parser on the response body; any parser failure is reported as a generic parsing error.
  internal fun <T> handleResponse(response: ServerResponse, parser: (String) -> T): T = try {
    parser(response.responseBody)
  } catch (e: Throwable) {
    throw Exception("parsing error")
  }

  // Takes the request off the patron's list with a DELETE on its own path, the path cancelTitleRequest uses.
  public fun hideTitleRequest(patronId: Long, userId: String, requestId: String?): Response = try {
    httpClient.execute(Request(method = Method.DELETE, url = urlProvider.userPatronTitleRequestsUrl(userId, patronId, requestId), useAuthToken = true))
  } catch (e: Throwable) {
    ErrorResponse()
  }
}
