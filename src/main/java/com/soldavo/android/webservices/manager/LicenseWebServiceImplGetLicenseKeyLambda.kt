/*
 * Reads a license response body through JSONResponseParser.jsonToGenericString. Ids 0, 1 and any
 * other value all take that same call, so the id passed by LicenseWebServiceImpl does not change
 * the result.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

public class LicenseWebServiceImplGetLicenseKeyLambda(public val impl: LicenseWebServiceImpl, private val classId: Int) :
    Function1<ServerResponse, Any?> {
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    0 -> JSONResponseParser.jsonToGenericString(response.responseBody)
    1 -> JSONResponseParser.jsonToGenericString(response.responseBody)
    else -> JSONResponseParser.jsonToGenericString(response.responseBody)
  }
}
