/*
 * Acts as a one-argument function that turns a ServerResponse body into the result type chosen by
 * classId. Ids 0 and 2 read the JSON themselves, id 1 ignores the body and returns Unit, and the
 * rest hand the body to a JSONResponseParser method. Several ids share a parser, and any id
 * outside 0 to 28 parses an audiobook bookmark, like id 17.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse
import kotlin.Unit
import org.json.JSONObject

// classId selects which parser turns the server response into a result.
class WebServiceResponseMapper(@JvmField val classId: Int) : (Any?) -> Any? {

    // The GraphQL web service is not used; only classId matters.
    constructor(graphQLWebService: GraphQLWebServiceImpl, classId: Int) : this(classId)

    override fun invoke(obj: Any?): Any? {
        // The argument must be a ServerResponse; null or any other type makes this cast throw.
        val response = obj as ServerResponse
        return when (classId) {
            // getString throws JSONException when bingePassUrl is missing, so such a body fails
            // rather than yielding null.
            0 -> JSONObject(response.responseBody).getString("bingePassUrl")
            // The body is not read at all; Unit marks success with no data.
            1 -> Unit
            2 -> {
                val json = JSONObject(response.responseBody)
                // The opt getters do not throw on missing keys: a body without them gives id 0, an
                // empty html string and agreed false.
                TermsDoc(json.optLong("id"), json.optString("html"), json.optBoolean("agreed"))
            }
            3 -> JSONResponseParser.jsonToPublisherList(response.responseBody)
            4 -> JSONResponseParser.jsonToPatronLibrarySettings(response.responseBody)
            5 -> JSONResponseParser.jsonToBrowseCollection(response.responseBody)
            6 -> JSONResponseParser.jsonToSearchCollectionList(response.responseBody)
            7 -> JSONResponseParser.jsonToPlayableContentCircRecord(response.responseBody)
            8 -> JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody)
            9 -> JSONResponseParser.jsonToPromoList(response.responseBody)
            10 -> JSONResponseParser.jsonToMarqueePromos(response.responseBody)
            // Ids 8, 11 and 15 share this title-list parser, as 5 and 18 share the
            // browse-collection parser and 6 and 24 the search-collection-list parser.
            11 -> JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody)
            12 -> JSONResponseParser.jsonToBingePassBundledTitleListItem(response.responseBody)
            13 -> JSONResponseParser.jsonToFavoriteTitleListItems(response.responseBody)
            14 -> JSONResponseParser.jsonToSubjectList(response.responseBody)
            15 -> JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody)
            16 -> JSONResponseParser.jsonToPatronLibraryLendingInfo(response.responseBody)
            17 -> JSONResponseParser.jsonToAudiobookBookmark(response.responseBody)
            18 -> JSONResponseParser.jsonToBrowseCollection(response.responseBody)
            19 -> JSONResponseParser.jsonContentPercentComplete(response.responseBody)
            20 -> JSONResponseParser.jsonToImprintList(response.responseBody)
            21 -> JSONResponseParser.jsonToRecommendedTitleListItems(response.responseBody)
            22 -> JSONResponseParser.jsonToCollectionList(response.responseBody)
            23 -> JSONResponseParser.jsonToKindList(response.responseBody)
            24 -> JSONResponseParser.jsonToSearchCollectionList(response.responseBody)
            25 -> JSONResponseParser.jsonToCircRecord(response.responseBody)
            26 -> JSONResponseParser.jsonToBundledPlayableContents(response.responseBody)
            27 -> JSONResponseParser.jsonToTitleRefreshSummary(response.responseBody)
            28 -> JSONResponseParser.jsonToBorrowedTitlesSummaries(response.responseBody)
            else -> JSONResponseParser.jsonToAudiobookBookmark(response.responseBody)
        }
    }
}
