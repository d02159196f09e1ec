/*
 * Turns a raw response into a typed result through one invoke call whose branch is fixed at
 * construction by classId, so one instance always yields one result type. Every branch except 19
 * casts the input to ServerResponse and reads its body, either parsing JSON inline with org.json
 * or passing it to JSONResponseParser. Branch 19 expects an already parsed JSONObject instead. An
 * unmatched classId falls through to the library list parse.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.image.coil.network.RealNetworkObserver

import com.soldavo.android.bean.AuthTokenResponse
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.RegistrationFailure
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.RegistrationSuccess
import com.soldavo.android.bean.Tag
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

import org.json.JSONArray
import org.json.JSONObject

class RestWebServiceResponseMapper : (Any?) -> Any? {

    val impl: RestWebServiceImpl
    // Selects which response mapping invoke applies.
    val classId : Int
    constructor(_impl: RestWebServiceImpl, _class: Int) {
        impl=_impl
        classId=_class
    }

    /**
     * The return type is Any?, so callers must cast the result to their branch's type; for
     * example, classId 3 yields a LendingInfo.
     */
    override fun invoke(response: Any?): Any? = when (classId) {

        // Returns the body unchanged, and the !! makes a null body throw NullPointerException
        // rather than pass null on.
        0 -> {
            (response as ServerResponse).responseBody!!
        }

        1-> {
            val r = (response as ServerResponse).responseBody!!
            r
        }

        2 -> {
            (response as ServerResponse).run {
                // toBoolean is true only for the text "true" in any letter case, so "TRUE" gives
                // true while "yes", "1" or "" give false.
                response.responseBody!!.toBoolean()
            }
        }

        3 -> {
                val response = (response as ServerResponse).responseBody
                val jsonObj : JSONObject = JSONObject(response)
                // getInt and getString throw JSONException when the key is missing or of the wrong
                // kind, so both fields are required here.
                val borrowsRemaining = jsonObj.getInt("borrowsRemaining")
                val borrowsRemainingMessage = jsonObj.getString("borrowsRemainingMessage")

               LendingInfo(borrowsRemaining, borrowsRemainingMessage)
        }

        4 -> {
            val responseBody = (response as ServerResponse).responseBody
            val object_ = JSONObject(responseBody)
            JSONResponseParser.getLibrary(object_)
        }

        5-> {
            (response as ServerResponse).run {
                JSONResponseParser.jsonToBorrowResponse(responseBody)
            }
        }

        6 -> {
            val s     = (response as ServerResponse).responseBody
            val jsObj = JSONObject(s)
            // optBoolean yields false for an absent key, so a body of {} maps to settings with all
            // three flags off.
            val sendHoldEmail: Boolean = jsObj.optBoolean("sendHoldEmail")
            val sendHoldPush : Boolean = jsObj.optBoolean("sendHoldPush")
            val autoLendHolds: Boolean = jsObj.optBoolean("autoLendHolds")
            PatronHoldSettings(sendHoldEmail, sendHoldPush, autoLendHolds)
        }

        7 -> {
            (response as ServerResponse).run {
              JSONResponseParser.legacyJsonToBorrowData(responseBody)
            }
        }

        8 -> {
            val rb            = (response as ServerResponse).responseBody
            val jsObj         = JSONObject(rb)
            // optString yields an empty string for any absent message, so partial bodies still
            // build a LendingMessages.
            val instantBRMsg  : String = jsObj.optString("instantBorrowsRemainingMessage")
            val flexBRMsg     : String = jsObj.optString("flexBorrowsRemainingMessage")
            val borrowsRmMsg  : String = jsObj.optString("borrowsRemainingMessage")

            LendingMessages(instantBRMsg, flexBRMsg, borrowsRmMsg)
        }

        9 -> {
            val responseBody=(response as ServerResponse).responseBody
            val jsArray=JSONArray(responseBody)
            // The array is handed to a fresh RealNetworkObserver built with 29, which converts it
            // into title list items.
            RealNetworkObserver(29).getTitleListItems(jsArray)
        }

        10 -> {
            (response as ServerResponse).run {
              JSONResponseParser.jsonToUserRatingSummary(responseBody)
            }
        }

        11 -> {
            (response as ServerResponse).run {
                JSONResponseParser.jsonToBorrowResponse(responseBody)
            }
        }

        12 -> {
            val r = (response as ServerResponse).responseBody
            // Same library list parse as the else branch.
            JSONResponseParser.jsonToLibraries(r)
        }

        13 -> {
            val r  = (response as ServerResponse).responseBody
            val jo = JSONObject(r)
            // Both id and tag are required, and a missing or non-numeric id throws JSONException.
            val id  = jo.getLong("id")
            val tag = jo.getString("tag")
            Tag(id, tag)
        }

        14 -> {
            val rb = (response as ServerResponse).responseBody
            // Returns only the rendezvousCode string, and getString throws if the key is absent.
            JSONObject(rb).getString("rendezvousCode")

        }

        15 -> {
            (response as ServerResponse).run {
                JSONResponseParser.legacyJsonToGenre(responseBody)
            }
        }

        16 -> {
            val r               = (response as ServerResponse).responseBody
            val object_         = JSONObject(r)
            val tokenStatus     = object_.optString("tokenStatus")
            // The token is kept only when tokenStatus equals SUCCESS ignoring case:
            // {"tokenStatus":"success","token":"abc"} gives "abc", while "FAILED" or a missing
            // status gives "". The message is read either way.
            val token : String  = if (tokenStatus.equals("SUCCESS", true)) object_.optString("token", "") else ""
            val message : String= object_.optString("message", "")
            AuthTokenResponse(token, message)
        }

        17 -> {
            (response as ServerResponse).run {
              // Same rule as branch 2: only "true" in any case gives true, and a null body throws.
              response.responseBody!!.toBoolean()
            }
        }

        18 -> {
            val s                            = (response as ServerResponse).responseBody
            val jObj            : JSONObject = JSONObject(s)
            val kindMsg: String = jObj.optString("kindMessage")
            val borrowMsg: String = jObj.optString("borrowMessage")
            val supportMsg: String = jObj.optString("supportMessage")
            val token: String = jObj.optString("token")
            // All four messages default to "" when absent, and the result carries only the success
            // part.
            RegistrationResult(
                    RegistrationSuccess(
                        kindMsg,
                        borrowMsg,
                        supportMsg,
                        token)
            )
        }

        19 -> {
           // Unlike the other branches, this one takes a JSONObject rather than a ServerResponse
           // and reads message and reason from it. The success part of the result is null.
           val jsonObject :JSONObject  = response as JSONObject
            val regFail : RegistrationFailure = RegistrationFailure (
                    jsonObject.optString("message"),
                    RegistrationErrorType.from(jsonObject.optString("reason"))
            )
            RegistrationResult(null, regFail)
        }

        20 -> {
            val s   = (response as ServerResponse).responseBody
            // optString makes a missing token come back as "" rather than throw.
            JSONObject(s).optString("token")
        }

        21 -> {
            val s               = (response as ServerResponse).responseBody
            val jo              = JSONObject(s)
            val sendHoldEmail   = jo.optBoolean("sendHoldEmail")
            val sendHoldPush    = jo.optBoolean("sendHoldPush")
            val autoLendHolds   = jo.optBoolean("autoLendHolds")

            PatronHoldSettings(sendHoldEmail, sendHoldPush, autoLendHolds)
        }

        22 -> {
            (response as ServerResponse).run {
                JSONResponseParser.jsonToArtistProfile(responseBody)
            }

        }

        23 -> {
            val r = (response as ServerResponse).responseBody
           // getString throws JSONException when email is absent, so the key is required.
           JSONObject (r).getString("email")
        }

        24 -> {
             val r = (response as ServerResponse).responseBody
            JSONObject(r).getString("authToken")
        }

        25 -> {
            (response as ServerResponse).run {
                response.responseBody!!.toBoolean()
            }
        }

        26 -> {
            val r   = (response as ServerResponse).responseBody
            val jo  = JSONObject(r)
            // The body must be a JSON object, since JSONObject throws on anything else before
            // toCollection runs.
            JSONResponseParser.toCollection(jo)
        }

        27 -> {
            val r   = (response as ServerResponse).responseBody
            val ja  = JSONArray(r)
            val cl  =  mutableListOf<String>()
            // Copies each array element in order; for example, ["a","b"] gives a mutable list of
            // "a" and "b", and [] gives an empty list.
            for (i in 0 until ja.length()) {
                cl.add(ja.getString(i))
            }
            cl
        }
        28 -> {
             (response as ServerResponse).run {
               JSONResponseParser.jsonToUserRatingSummary(responseBody)
            }

        }

        else -> {
            (response as ServerResponse).run {
                // Any classId outside 0 to 28, including negatives, lands here and parses the body
                // as a library list.
                JSONResponseParser.jsonToLibraries(responseBody)
            }
        }
    }
}
