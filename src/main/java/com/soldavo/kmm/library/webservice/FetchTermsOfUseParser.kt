/*
 * Turns server answers about terms of use and registration into model objects, with classId
 * choosing which shape to read. Ids 0 to 5 expect an HttpResponse and parse its body as one JSON
 * object. Ids 1, 2 and 4 read the same answer shape through the companion helper. Any other id
 * expects the raw error body as a String and turns it into a registration error. The input types
 * match the responseParser and responseErrorParser functions that ServerRequest carries.
 */
package com.soldavo.kmm.library.webservice

import com.soldavo.kmm.library.json.JSONException
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.json.JSONTokener
import com.soldavo.kmm.library.model.KMMRegistrationErrorType
import com.soldavo.kmm.library.model.KMMRegistrationResult
import com.soldavo.kmm.library.model.KMMTermsOfUse
import com.soldavo.kmm.library.model.KMMTermsOfUseReasonType
import com.soldavo.kmm.library.model.KMMTermsOfUseStatusType
import com.soldavo.kmm.library.model.KMMTermsStatus
import com.soldavo.kmm.library.model.KMMTermsOfUseActivationStatusResult
import java.util.Locale

internal class FetchTermsOfUseParser(private val restWebService: RestWebServiceImpl, private val classId: Int) :
    (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (classId) {
            0 -> {
                val response = result as HttpResponse
                // The body is fetched once per branch; when the response is an HttpResponseCacher,
                // this call also records the body in its cache.
                val responseJson = JSONObject(response.getResponseBody())
                val id: Long = responseJson.optLong("id")
                val termsVersion: String = responseJson.optString("termsVersion")
                val status: String = responseJson.optString("status")
                val majorVersion: Long = responseJson.optLong("majorVersion")
                val minorVersion: Long = responseJson.optLong("minorVersion")
                val majorUpdate: Boolean = responseJson.optBoolean("majorUpdate")
                val effectiveDate: String = responseJson.optString("effectiveDate")
                val document: String = responseJson.optString("document")
                return KMMTermsOfUse(
                    id = id,
                    termsVersion = termsVersion,
                    status = status,
                    majorVersion = majorVersion,
                    minorVersion = minorVersion,
                    majorUpdate = majorUpdate,
                    effectiveDate = effectiveDate,
                    document = document
                )
            }

            // Ids 1, 2 and 4 share one parse, so a change to jsonToActivationStatusResult changes
            // the result of all three.
            1 -> {
                val response = result as HttpResponse
                return jsonToActivationStatusResult(response.getResponseBody())
            }

            2 -> {
                val response = result as HttpResponse
                return jsonToActivationStatusResult(response.getResponseBody())
            }

            3 -> {
                val response = result as HttpResponse
                val responseJson = JSONObject(response.getResponseBody())
                val promptRequired: Boolean = responseJson.optBoolean("promptRequired")
                val docId: Long = responseJson.optLong("docId")
                val reason: String = responseJson.optString("reason")
                // Upper-casing with Locale.ROOT keeps the lookup independent of the device locale,
                // so "major_update" becomes "MAJOR_UPDATE" everywhere. An empty or unrecognised
                // reason makes valueOf throw, and the catch maps it to UNKNOWN instead of failing
                // the whole parse.
                val reasonType: KMMTermsOfUseReasonType = try {
                    KMMTermsOfUseReasonType.valueOf(reason.uppercase(Locale.ROOT))
                } catch (th: Throwable) {
                    KMMTermsOfUseReasonType.UNKNOWN
                }
                val document: String = responseJson.optString("document")
                val effectiveDate: String = responseJson.optString("effectiveDate")
                val termsOfUseStatus: String = responseJson.optString("termsOfUseStatus")
                // This uses the same fallback, so an empty or unknown termsOfUseStatus becomes
                // UNKNOWN while the other fields are still returned.
                val termsOfUseStatusType: KMMTermsOfUseStatusType = try {
                    KMMTermsOfUseStatusType.valueOf(termsOfUseStatus.uppercase(Locale.ROOT))
                } catch (th2: Throwable) {
                    KMMTermsOfUseStatusType.UNKNOWN
                }
                return KMMTermsStatus(
                    promptRequired = promptRequired,
                    docId = docId,
                    reason = reasonType,
                    document = document,
                    effectiveDate = effectiveDate,
                    termsOfUseStatus = termsOfUseStatusType,
                    canReactivate = responseJson.optBoolean("canReactivate")
                )
            }

            4 -> {
                val response = result as HttpResponse
                return jsonToActivationStatusResult(
                    response.getResponseBody()
                )
            }

            5 -> {
                val response = result as HttpResponse
                val responseJson = JSONObject(response.getResponseBody())

                // A parsed 2xx body always gives Success here, whatever the four message fields
                // contain.
                return KMMRegistrationResult.Success(
                    borrowMessage = responseJson.optString("borrowMessage"),
                    kindMessage = responseJson.optString("kindMessage"),
                    token = responseJson.optString("token"),
                    supportMessage = responseJson.optString("supportMessage")
                )
            }

            else -> {
                // Unlike the branches above, this one receives the error body text itself, not an
                // HttpResponse.
                val json = result as String
                // nextValue is used instead of the JSONObject constructor, so a body that is an
                // array or a bare value can be told apart and reported with its type.
                val value = JSONTokener(json).nextValue()
                if (value is JSONObject) {
                    val messageValue = value.opt("message")
                    // A non-string message such as the number 42 is kept as the text "42", and a
                    // null from opt becomes "".
                    val message: String =
                        (if (messageValue is String) messageValue else messageValue?.toString()) ?: ""
                    val reasonValue = value.opt("reason")
                    val reason: String =
                        (if (reasonValue is String) reasonValue else reasonValue?.toString()) ?: ""

                    // The reason chooses the error type, and an empty or unknown reason maps to
                    // NONE, so an Error carrying the message is still returned.
                    val errorType = try {
                        KMMRegistrationErrorType.valueOf(reason.uppercase(Locale.ROOT))
                    } catch (th3: Throwable) {
                        KMMRegistrationErrorType.NONE
                    }
                    return KMMRegistrationResult.Error(message, errorType)
                }
                throw JSONException("Value ${value} of type ${value::class.qualifiedName} cannot be converted to JSONObject")
            }
        }
    }

    /**
     * Keeping the helper in the companion means it needs no parser instance or classId.
     */
    companion object {
        /**
         * Reads an accept, decline or reactivate answer. Missing strings read as "" and a missing
         * docId as 0.
         */
        fun jsonToActivationStatusResult(json: String): KMMTermsOfUseActivationStatusResult.Success {
            val responseJson = JSONObject(json)
            return KMMTermsOfUseActivationStatusResult.Success(
                result = responseJson.optString("result"),
                docId = responseJson.optLong("docId"),
                termsOfUseStatus = responseJson.optString("termsOfUseStatus"),
                message = responseJson.optString("message"),
                timeStamp = responseJson.optString("timeStamp")
            )
        }
    }
}
