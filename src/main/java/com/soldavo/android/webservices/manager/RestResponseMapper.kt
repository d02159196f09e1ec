/*
 * Maps one input to a parsed result, with classId, fixed at construction, picking one parser from
 * JSONResponseParser. Most branches cast the input to ServerResponse and parse its responseBody.
 * Branch 1 returns the header instead, and branch 20 reads a JSONObject directly. invoke never
 * reads the impl field.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.RegistrationFailure
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse
import org.json.JSONObject

// Turns a server response into its parsed value; classId picks the parser.
class RestResponseMapper(@JvmField val impl: RestWebServiceImpl, @JvmField val classId: Int) : (Any?) -> Any? {
/**
 * An instance always takes the same branch. Any classId outside 0 to 27, including negatives,
 * falls to the else branch and gets the same parser as 12.
 */
override fun invoke(it: Any?): Any? = when (classId) {
    0 -> JSONResponseParser.jsonToGenericString((it as ServerResponse).responseBody)
    // Hands back the response header unparsed and ignores the body.
    1 -> (it as ServerResponse).responseHeader
    2 -> JSONResponseParser.jsonToLibraries((it as ServerResponse).responseBody)
    3 -> JSONResponseParser.jsonToGenericString((it as ServerResponse).responseBody)
    // Ids 4, 18 and 25 give the same result for the same body, as do 0 and 3, 2 and 13, 7 and 11,
    // and 8 and 21.
    4 -> JSONResponseParser.jsonToBoolean((it as ServerResponse).responseBody)
    5 -> JSONResponseParser.jsonToLendingInfo((it as ServerResponse).responseBody)
    6 -> JSONResponseParser.jsonToLibrary((it as ServerResponse).responseBody)
    7 -> JSONResponseParser.jsonToBorrowResponse((it as ServerResponse).responseBody)
    8 -> JSONResponseParser.jsonToPatronHoldSettings((it as ServerResponse).responseBody)
    9 -> JSONResponseParser.jsonToLendingMessages((it as ServerResponse).responseBody)
    10 -> JSONResponseParser.legacyJsonToTitleListItemsTitles((it as ServerResponse).responseBody)
    11 -> JSONResponseParser.jsonToBorrowResponse((it as ServerResponse).responseBody)
    12 -> JSONResponseParser.jsonToUserRatingSummary((it as ServerResponse).responseBody)
    13 -> JSONResponseParser.jsonToLibraries((it as ServerResponse).responseBody)
    14 -> JSONResponseParser.jsonToTag((it as ServerResponse).responseBody)
    15 -> JSONResponseParser.jsonToRendezvousToken((it as ServerResponse).responseBody)
    16 -> JSONResponseParser.legacyJsonToGenre((it as ServerResponse).responseBody)
    17 -> JSONResponseParser.jsonToAuthTokenResponse((it as ServerResponse).responseBody)
    18 -> JSONResponseParser.jsonToBoolean((it as ServerResponse).responseBody)
    19 -> JSONResponseParser.jsonToRegistrationResult((it as ServerResponse).responseBody)
    // Passing a ServerResponse here, or a JSONObject to any other branch, fails the cast with
    // ClassCastException.
    20 -> {
        val json = it as JSONObject
        // optString returns a default rather than throwing on an absent key, so a JSON object
        // missing message or reason still yields a result. Only failureData is given explicitly.
        RegistrationResult(
            failureData = RegistrationFailure(
                json.optString("message"),
                RegistrationErrorType.from(json.optString("reason"))
            )
        )
    }
    21 -> JSONResponseParser.jsonToPatronHoldSettings((it as ServerResponse).responseBody)
    22 -> JSONResponseParser.jsonToChangePasswordResponse((it as ServerResponse).responseBody)
    23 -> JSONResponseParser.jsonToRendezvousAuthToken((it as ServerResponse).responseBody)
    24 -> JSONResponseParser.jsonToArtistProfile((it as ServerResponse).responseBody)
    25 -> JSONResponseParser.jsonToBoolean((it as ServerResponse).responseBody)
    26 -> JSONResponseParser.legacyJsonToCollection((it as ServerResponse).responseBody)
    27 -> JSONResponseParser.jsonToStringList((it as ServerResponse).responseBody)
    else -> JSONResponseParser.jsonToUserRatingSummary((it as ServerResponse).responseBody)
}
}
