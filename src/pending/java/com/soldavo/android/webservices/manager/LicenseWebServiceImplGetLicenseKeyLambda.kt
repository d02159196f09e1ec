package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ServerResponse

public class LicenseWebServiceImplGetLicenseKeyLambda(public val impl: LicenseWebServiceImpl, private val classId: Int) :
    Function1<ServerResponse, Any?> {
  /**
   * The body is parsed directly, without handleResponse, so parser exceptions propagate unwrapped.
   */
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    0 -> FetchEmailResponseParser(4).invoke(response.responseBody) as String?
    1 -> FetchEmailResponseParser(2).invoke(response.responseBody) as String?
    else -> FetchEmailResponseParser(3).invoke(response.responseBody) as String?
  }
}
