package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

public class HoldsWebServiceImpl(public val urlProvider: HoldsWebServiceUrlProviderStringBuilderImpl, public val httpClient: HttpUrlConnectionClient) {
  // Runs the parser on the response body; any parser failure is reported as a generic parsing error.
  internal fun <T> handleResponse(response: ServerResponse, parser: (String) -> T): T = try {
    parser(response.responseBody)
  } catch (e: Throwable) {
    throw Exception("parsing error")
  }
}
