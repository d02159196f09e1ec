/*
 * Turns an HTTP response body into a library model, choosing the parse by classId: 0 builds a
 * KMMBisac from a bisac node and its children, and any other value builds KMMLibraryBranding. Both
 * branches tokenize the body and need a top-level JSON object holding a "data" object. Anything
 * else makes them throw JSONException. The mapper is itself a function value (Any?) -> Any?, so
 * callers get an untyped result and must cast it.
 */
package com.soldavo.kmm.library.webservice

import com.soldavo.android.webservices.kmm.AndroidKmmPlatform
import com.soldavo.kmm.library.json.JSONArray
import com.soldavo.kmm.library.json.JSONException
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.json.JSONTokener
import com.soldavo.kmm.library.model.KMMBisac
import com.soldavo.kmm.library.model.KMMBisacSummary
import com.soldavo.kmm.library.model.KMMEnvironment
import com.soldavo.kmm.library.model.KMMLibraryBranding
import java.util.Locale

class GraphQLResponseMapper(
    private val service: GraphQLWebServiceImpl,
    private val classId: Int
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        // Only 0 is matched explicitly, so classId 1, or any other number, takes the branding
        // branch.
        when (classId) {
            0 -> {
                // The cast throws ClassCastException when the input is not an HttpResponse.
                val response = input as HttpResponse
                val responseBody = response.getResponseBody()
                val parsed = JSONTokener(responseBody).nextValue()
                if (parsed is JSONObject) {
                    // A missing "data" or "bisac" key, or one that is not an object, throws
                    // JSONException.
                    val data = parsed.getJSONObject("data")
                    val bisac = data.getJSONObject("bisac")
                    val id = bisac.getString("id")
                    val name = bisac.getString("name")
                    // Children are optional: a missing or non-array "children" yields an empty
                    // summary list instead of an error.
                    val children = bisac.optJSONArray("children")
                    val list: List<KMMBisacSummary>
                    if (children != null) {
                        val summaries = ArrayList<KMMBisacSummary>()
                        list = summaries
                        val size = children.length()
                        for (index in 0 until size) {
                            // A malformed child entry is skipped.
                            try {
                                val child = children.getJSONObject(index)
                                // A missing id throws here and drops only this child, while a
                                // missing name falls back to optString's default.
                                val childId = child.getString("id")
                                val childName = child.optString("name")
                                val isParentValue = child.opt("isParent")
                                // isParent may arrive as a boolean or a string; "TRUE" gives true,
                                // "yes" gives false, and a number or absent key becomes null and
                                // then false on the next line.
                                val isParent: Boolean? = try {
                                    when (isParentValue) {
                                        is Boolean -> isParentValue
                                        is String -> isParentValue.toBoolean()
                                        else -> throw Exception()
                                    }
                                } catch (e: Throwable) {
                                    null
                                }
                                summaries.add(KMMBisacSummary(childId, childName, isParent ?: false))
                            } catch (e: Throwable) {
                            }
                        }
                    } else {
                        list = emptyList()
                    }
                    return KMMBisac(id, name, list)
                }
                // A body whose top-level value is, say, an array reaches the second throw, which
                // names the value and its class.
                if (parsed == null) {
                    throw JSONException("Value is null.")
                }
                throw JSONException(
                    "Value " + parsed + " of type " + parsed::class.qualifiedName + " cannot be converted to JSONObject"
                )
            }
            else -> {
                val response = input as HttpResponse
                val responseBody = response.getResponseBody()
                val parsed = JSONTokener(responseBody).nextValue()
                if (parsed is JSONObject) {
                    val data = parsed.getJSONObject("data")
                    // Branding is optional; when absent, all three fields stay empty and the
                    // result is NoData.
                    val libraryBranding = data.optJSONObject("libraryBranding")
                    val baseColor = if (libraryBranding != null) libraryBranding.optString("baseColor") else ""
                    val id = if (libraryBranding != null) libraryBranding.optString("id") else ""
                    val environment: KMMEnvironment = AndroidKmmPlatform.getEnvironment()
                    var logoUrl = if (libraryBranding != null) libraryBranding.optString("logoFileName") else ""
                    // The prefix and lowercased environment name are added only to a non-empty
                    // file name, so a missing logo still counts as empty below; environment
                    // PRODUCTION with "a.png" ends in "/production/a.png".
                    if (logoUrl.length > 0) {
                        logoUrl = "https://splash.media.example/" + environment.name.lowercase(Locale.ROOT) + "/" + logoUrl
                    }

                    // Any one non-empty field yields Data, carrying empty strings for the fields
                    // that were missing.
                    return if (baseColor.length == 0 && id.length == 0 && logoUrl.length == 0) {
                        KMMLibraryBranding.NoData
                    } else {
                        KMMLibraryBranding.Data(baseColor, id, logoUrl)
                    }
                }
                if (parsed == null) {
                    throw JSONException("Value is null.")
                }
                throw JSONException(
                    "Value " + parsed + " of type " + parsed::class.qualifiedName + " cannot be converted to JSONObject"
                )
            }
        }
    }
}
