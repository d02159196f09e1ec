/*
 * Turns a value handed to a function reference into a result, choosing one of several conversions
 * by the classId fixed at construction. Branch 0 passes a Throwable to a completion handler and
 * yields Unit. Branches 1 to 19 check that the receiver is a JSONResponseParser and parse a JSON
 * string into a bean, a list or the raw string. Any other classId reads a "reason" from a
 * JSONObject with a RestWebServiceImpl receiver. Both receiver and value are cast rather than
 * checked, so a wrong type throws ClassCastException.
 */
package com.soldavo.android.coroutines

import android.content.Context
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.bean.`RegistrationErrorType$Companion`
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.RegistrationSuccess
import com.soldavo.android.bean.Tag
import java.util.ArrayList
import kotlin.jvm.internal.FunctionReferenceImpl
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import kotlin.Unit
import kotlin.jvm.functions.Function1
import org.json.JSONArray
import org.json.JSONObject

// One class serves several function references; classId selects which one this instance is.
class JobKtFunctionReference(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, @JvmField val classId: Int) : FunctionReferenceImpl(arity, flags, owner, receiver, name, signature), Function1<Any?, Any?> {
    /**
     * Each branch casts the value to the type it expects, so a String sent to branch 0 or to the
     * else branch fails at once.
     */
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> {
                (receiver as InternalCompletionHandler).invoke(value as Throwable?)
                Unit.INSTANCE
            }
            1 -> {
                // The cast only checks the receiver's type, because the parse is called through
                // the class and not through the receiver.
                receiver as JSONResponseParser
                JSONResponseParser.jsonToLibraries(value as String)
            }
            2 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                // getInt and getString throw JSONException when a key is missing, so both fields
                // are required here.
                LendingInfo(jsonObject.getInt("borrowsRemaining"), jsonObject.getString("borrowsRemainingMessage"))
            }
            3 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                // optString puts an empty string in place of a missing key, so any of these
                // messages may be absent without failing.
                LendingMessages(
                        jsonObject.optString("instantBorrowsRemainingMessage"),
                        jsonObject.optString("flexBorrowsRemainingMessage"),
                        jsonObject.optString("borrowsRemainingMessage"))
            }
            4 -> {
                receiver as JSONResponseParser
                JSONResponseParser.jsonToLibraries(value as String)
            }
            5 -> {
                receiver as JSONResponseParser
                JSONResponseParser.getLibrary(JSONObject(value as String))
            }
            6 -> {
                receiver as JSONResponseParser
                JSONResponseParser.jsonToLibraries(value as String)
            }
            7 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                // optBoolean yields false for a missing or non-boolean key, so an empty object
                // gives all three settings false.
                PatronHoldSettings(
                        jsonObject.optBoolean("sendHoldEmail"),
                        jsonObject.optBoolean("sendHoldPush"),
                        jsonObject.optBoolean("autoLendHolds"))
            }
            8 -> {
                receiver as JSONResponseParser
                // The string is returned unparsed.
                value as String
            }
            9 -> {
                receiver as JSONResponseParser
                // Throws JSONException when "rendezvousCode" is absent.
                JSONObject(value as String).getString("rendezvousCode")
            }
            10 -> {
                receiver as JSONResponseParser
                value as String
            }
            11 -> {
                receiver as JSONResponseParser
                JSONResponseParser.jsonToUserRatingSummary(value as String)
            }
            12 -> {
                receiver as JSONResponseParser
                // Builds a new list of the array's elements in order, so an empty array gives an
                // empty list.
                val jsonArray = JSONArray(value as String)
                val list = ArrayList<String>()
                val length = jsonArray.length()
                for (i in 0 until length) {
                    list.add(jsonArray.getString(i))
                }
                list
            }
            13 -> {
                receiver as JSONResponseParser
                JSONResponseParser.toCollection(JSONObject(value as String))
            }
            14 -> {
                receiver as JSONResponseParser
                val context: Context = App.getInstance()
                App.getInstance().getDeviceConfiguration()
                context.getString(R.string.comic_issue_number_prefix)
                val jsonObject = JSONObject(value as String)
                val genre = Genre()
                // "id" wins over "genreId": {"id":3,"genreId":7} gives 3, {"genreId":7} gives 7,
                // and an object with neither gives -1.
                if (jsonObject.has("id")) {
                    genre.id = jsonObject.getLong("id")
                } else if (jsonObject.has("genreId")) {
                    genre.id = jsonObject.getLong("genreId")
                } else {
                    genre.id = -1L
                }
                // kindId falls back to 0 when the key is missing.
                genre.kindId = jsonObject.optLong("kindId", 0L)
                genre.label = jsonObject.optString("name")
                genre.parent = jsonObject.optBoolean("parent")
                genre
            }
            15 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                // Both keys are required, and getLong throws when "id" is missing or not a number.
                Tag(jsonObject.getLong("id"), jsonObject.getString("tag"))
            }
            16 -> {
                receiver as JSONResponseParser
                JSONResponseParser.jsonToUserRatingSummary(value as String)
            }
            17 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                val success = RegistrationSuccess(
                        jsonObject.optString("kindMessage"),
                        jsonObject.optString("borrowMessage"),
                        jsonObject.optString("supportMessage"),
                        jsonObject.optString("token"))
                // Only the success side is filled, and the error argument is null.
                RegistrationResult(success, null, 2)
            }
            18 -> {
                receiver as JSONResponseParser
                JSONResponseParser.jsonToBorrowResponse(value as String)
            }
            19 -> {
                receiver as JSONResponseParser
                val jsonObject = JSONObject(value as String)
                PatronHoldSettings(
                        jsonObject.optBoolean("sendHoldEmail"),
                        jsonObject.optBoolean("sendHoldPush"),
                        jsonObject.optBoolean("autoLendHolds"))
            }
            else -> {
                // Only here is the value already a JSONObject rather than a String, and the
                // receiver a RestWebServiceImpl; every classId outside 0 to 19 lands here, and a
                // missing "reason" reaches from as an empty string.
                val jsonObject = value as JSONObject
                receiver as RestWebServiceImpl
                `RegistrationErrorType$Companion`.from(jsonObject.optString("reason"))
            }
        }
    }
}
