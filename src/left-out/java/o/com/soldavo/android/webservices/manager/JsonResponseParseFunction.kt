/*
 * Turns a raw response body into a typed result, choosing the parse by the classId fixed at
 * construction. Each call to invoke takes one argument, casts it to String and runs one branch of
 * a single when. Some branches walk nested JSON objects and build beans here, others hand the
 * whole body to a JSONResponseParser method, and a few return the body unchanged or as a Boolean.
 * As a Function1, an instance can be passed wherever a one-argument function from body to result
 * is expected.
 */
package o.com.soldavo.android.webservices.manager

import com.soldavo.android.ui.leanback.graphics.BoundsRule

import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.AuthTokenResponse
import com.soldavo.android.bean.PatronHoldsStatusMessage
import com.soldavo.android.bean.PatronTitleRequestsStatusMessage
import com.soldavo.android.bean.PlayableContentCircRecord
import com.soldavo.android.util.DeviceConfiguration

import kotlin.jvm.internal.FunctionReferenceImpl

import o.com.soldavo.android.bean.graphql.TrendingTitlesData
import o.com.soldavo.android.bean.graphql.v2.SearchResult
import o.com.soldavo.android.bean.v4.ArtistProfile
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.JSONResponseParser
import kotlin.jvm.functions.Function1

import org.json.JSONArray
import org.json.JSONObject

// Function reference to a JSONResponseParser parse; classId selects which parse runs on the response body.
class JsonResponseParseFunction(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
                                val classId: Int) : FunctionReferenceImpl(arity, receiver,
        owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * Each branch starts by casting p1 to String, so a non-String argument throws
     * ClassCastException before any parsing.
     */
    override fun invoke(p1: Any?) = when(classId) {
        0 -> {
            p1 as String
            receiver.javaClass
            // The body must hold data.search as objects. getJSONObject throws JSONException if
            // either level is missing, and nothing in invoke catches it.
            val jsonObject = JSONObject(p1).getJSONObject("data").getJSONObject("search")
            // found is required and throws if absent, while a missing algorithm becomes "", the
            // default of optString.
            SearchResult(jsonObject.getInt("found"), jsonObject.optString("algorithm"), JSONResponseParser.aggregationsFromJson(jsonObject.getJSONArray("aggregations")), JSONResponseParser.getTitleListItems(jsonObject.getJSONArray("hits")))
        }
        1 -> {
            p1 as String
            receiver.javaClass
            val jsonObject = JSONObject(p1).getJSONObject("data").getJSONObject("trendingTitles")
            TrendingTitlesData(JSONResponseParser.getTitleListItems(jsonObject.getJSONArray("hits")),
                    jsonObject.optString("algorithm"))
        }
        2 -> {
            p1 as String
            receiver.javaClass
            val list = ArrayList<PlayableContentCircRecord>()
            // A body that can't be read yields an empty list; single bad entries are skipped.
            try {
                val jsonArray = JSONObject(p1).getJSONObject("data").getJSONObject("contents").getJSONArray("contents")
                // With an empty array the range is 0..-1, which runs no iterations, so the result
                // is an empty list.
                for (i in 0..jsonArray.length() - 1)
                    try {
                        val circRecord = JSONResponseParser.toPlayableContentCircRecord(jsonArray.getJSONObject(i))
                        // A null from toPlayableContentCircRecord is dropped rather than added, so
                        // the list never holds nulls.
                        if (circRecord != null) {
                            list.add(circRecord)
                        }
                    } catch (e: Throwable) {

                    }

                list
            } catch (e: Throwable) {
                // Any failure reaching the array, such as a missing "contents" level, returns
                // an empty list instead of throwing.
                emptyList<PlayableContentCircRecord>()
            }
        }
        3 -> {
            p1 as String
            receiver.javaClass
            // Here the titles sit directly in data.recommendedTitles, with no wrapper object
            // between them.
            JSONResponseParser.getTitleListItems(JSONObject(p1).getJSONObject("data").getJSONArray("recommendedTitles"))
        }
        4 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToAudiobookBookmark(p1)
        }
        5 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHighlight(p1)
        }
        6 -> {
            p1 as String
            receiver.javaClass
            // Ids 6, 7, 9, 11 and 14 all use jsonToHoldRecord, so they give the same kind of
            // result for the same body.
            JSONResponseParser.jsonToHoldRecord(p1)
        }
        7 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldRecord(p1)
        }
        8 -> {
            p1 as String
            receiver.javaClass
            val jsonObject = JSONObject(p1)
            // Both messages come from the top level of the body, and a missing key yields "".
            PatronHoldsStatusMessage(jsonObject.optString("currentHoldsMessage"), jsonObject.optString("remainingHoldsMessage"))
        }
        9 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldRecord(p1)
        }
        10 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldListItemList(p1)
        }
        11 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldRecord(p1)
        }
        12 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldListItemList(p1)
        }
        13 -> {
            p1 as String
            receiver.javaClass
            val jsonObject = JSONObject(p1)
            PatronTitleRequestsStatusMessage(jsonObject.optString("currentTitleRequestMessage"), jsonObject.optString("remainingTitleRequestsMessage"))
        }
        14 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToHoldRecord(p1)
        }
        15 -> {
            p1 as String
            receiver.javaClass
            // Ids 15 to 17 return the body itself unchanged.
            p1
        }
        16 -> {
            p1 as String
            receiver.javaClass
            p1
        }
        17 -> {
            p1 as String
            receiver.javaClass
            p1
        }
        18 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToPlaybackPosition(p1)
        }
        19 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToPlaybackPosition(p1)
        }
        20 -> {
            p1 as String
            receiver.javaClass
            JSONResponseParser.jsonToBorrowResponse(p1)
        }
        21 -> {
            p1 as String
            receiver.javaClass
            // A body without token yields "" instead of throwing.
            JSONObject(p1).optString("token")
        }
        22 -> {
            p1 as String
            receiver.javaClass
            // toBoolean is true only for "true" ignoring case: "TRUE" gives true, while "1" or
            // "yes" give false.
            p1.toBoolean()
        }
        23 -> {
            p1 as String
            receiver.javaClass
            // Unlike the token branch, a missing email throws JSONException.
            JSONObject(p1).getString("email")
        }
        24 -> {
            p1 as String
            receiver.javaClass
            val rule = BoundsRule(13)
            val jsonArray = JSONArray(p1)
            val list = ArrayList<Any?>(jsonArray.length())
            // The list is presized to the array length, but any entry whose parse throws is
            // skipped, so three entries with one bad entry yield a list of two.
            for (i in 0..jsonArray.length() - 1)
                try {
                    list.add(rule.getTitleListItem(jsonArray.getJSONObject(i)))
                } catch (e : Throwable) { }
            list
        }
        25 -> {
            p1 as String
            receiver.javaClass
            val jsonObject = JSONObject(p1)
            val artistProfile = ArtistProfile()
            // Only id is required here: getLong throws if it is missing, while name and bio
            // default to "" and favorite to false.
            artistProfile.carouselId = ""
            artistProfile.id = jsonObject.getLong("id")
            artistProfile.name = jsonObject.optString("name")
            artistProfile.favorited = jsonObject.optBoolean("favorite")
            // thumbnail is "" when artKey is absent; otherwise it comes from
            // DeviceConfiguration.getArtistThumbnail with that key.
            artistProfile.thumbnail = if (jsonObject.has("artKey")) {
                Framework.getDeviceConfiguration()
                DeviceConfiguration.getArtistThumbnail(jsonObject.getString("artKey"))
            } else ""
            artistProfile.description = jsonObject.optString("bio")
            val similarArray = jsonObject.optJSONArray("similar")
            val similarArtists = ArrayList<ArtistSummary>()
            // A missing or malformed "similar" list keeps whatever was read so far.
            try {
                Framework.getDeviceConfiguration()
                // If similar is absent, optJSONArray gives null and the !! throws before the loop;
                // the catch below absorbs this, so similarArtists stays empty.
                for (i in 0..similarArray!!.length() - 1) {
                    val similarObject = similarArray.getJSONObject(i)
                    val id = similarObject.getLong("id")
                    val name = similarObject.optString("name")
                    val thumbnail = if (similarObject.has("artKey")) DeviceConfiguration.getArtistThumbnail(similarObject.getString("artKey")) else ""
                    // Each similar artist gets its own carousel id from
                    // JSONResponseParser.businessAnalytics, separate from the profile's id set
                    // after the loop.
                    similarArtists.add(ArtistSummary(name, thumbnail, id, JSONResponseParser.businessAnalytics.createCarouselItemId()))
                }
            } catch (e: Throwable) {

            }

            artistProfile.similarArtists = similarArtists
            // The "" set at the start is replaced only here, after the similar list is done.
            artistProfile.carouselId = Framework.instance.businessAnalyticsService.createCarouselItemId()
            artistProfile
        }
        26 -> {
            p1 as String
            receiver.javaClass
            val jsonObject = JSONObject(p1)
            // token is kept only when tokenStatus equals SUCCESS ignoring case: "success" keeps
            // it, while "FAILED" or a missing status gives "". message is passed either way.
            AuthTokenResponse(if (jsonObject.optString("tokenStatus").equals("SUCCESS", true)) jsonObject.optString("token", "") else "", jsonObject.optString("message", ""))
        }
        27 -> {
            p1 as String
            receiver.javaClass
            // This branch needs authToken, not token, and throws if it is missing.
            JSONObject(p1).getString("authToken")
        }
        28 -> {
            p1 as String
            receiver.javaClass
            p1.toBoolean()
        }
        else -> {
            // Any id not matched above, including negative ones, parses the body as a Boolean like
            // ids 22 and 28.
            p1 as String
            receiver.javaClass
            p1.toBoolean()
        }
    }
}
