package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

// Turns a server response into its parsed value; classId picks the parser.
class RestLibrariesOrEmailResponseMapper(@JvmField val impl: RestWebServiceImpl, @JvmField val classId: Int) : (Any?) -> Any? {
override fun invoke(it: Any?): Any? {
    // The cast comes before the when, so a non-ServerResponse input throws for every id.
    val response = it as ServerResponse
    // Any id other than 0 reads an email string.
    return when (classId) {
        0 -> JSONResponseParser.jsonToLibraries(response.responseBody)
        else -> JSONResponseParser.jsonToEmailString(response.responseBody)
    }
}
}
