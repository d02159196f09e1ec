/*
 * Turns a server reply into a model object, with classId fixed at construction choosing the
 * branch: 0 builds terms-of-use details, 3 a terms status, 5 a registration success, 1, 2 and 4
 * pass the body to EmptyStrongMemoryCache.jsonToActivationStatusResult, and any other id reads
 * error text into a registration error. Every branch but the last casts its input to HttpResponse
 * and reads the body once, while the last expects a String. Each branch also requires outer,
 * throwing when it is null or when the values reached through it have other types.
 */
package o.com.soldavo.kmm.library.webservice

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import androidx.transition.`Transition$1`

import com.soldavo.android.ui.material.datepicker.CalendarStyle

import coil.memory.EmptyStrongMemoryCache
import o.com.soldavo.kmm.library.json.JSONException
import o.com.soldavo.kmm.library.json.JSONObject
import o.com.soldavo.kmm.library.json.JSONTokener
import o.com.soldavo.kmm.library.model.KMMRegistrationErrorType
import o.com.soldavo.kmm.library.model.KMMRegistrationResult
import o.com.soldavo.kmm.library.model.KMMTermsOfUse
import o.com.soldavo.kmm.library.model.KMMTermsOfUseReasonType
import o.com.soldavo.kmm.library.model.KMMTermsOfUseStatusType
import o.com.soldavo.kmm.library.model.KMMTermsStatus
import kotlin.jvm.functions.Function1

// classId picks which of the merged response parsers runs
class FetchTermsOfUseMapper(
    private val outer: BoundsRule?,
    private val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // Ids outside 0 through 5 do not fail here; they fall to the error-text branch at the end.
        return when (classId) {
            0 -> {
                val response = p1 as HttpResponse

                // This cast runs before the body is parsed, so a null outer or a right value of
                // another type throws before any JSON work.
                val outer = outer?.right as EmptyStrongMemoryCache

                val responseJson = JSONObject(response.getResponseBody())
                val id = responseJson.optLong("id")
                val termsVersion = responseJson.optString("termsVersion")
                val status = responseJson.optString("status")
                val majorVersion = responseJson.optLong("majorVersion")
                val minorVersion = responseJson.optLong("minorVersion")
                val majorUpdate = responseJson.optBoolean("majorUpdate")

                val effectiveDate = responseJson.optString("effectiveDate")

                // fails if the nested helper is missing or of another type
                (outer.weakMemoryCache as CalendarStyle).selectedDay as `Transition$1`

                val document = responseJson.optString("document")

                // Arguments follow the constructor's positional order, so reordering them could
                // silently swap fields of the same type, such as the two long version numbers.
                KMMTermsOfUse(
                    id,
                    termsVersion,
                    status,
                    majorVersion,
                    minorVersion,
                    majorUpdate,
                    effectiveDate,
                    document
                )
            }
            1 -> {
                val response = p1 as HttpResponse

                // Branches 1, 2 and 4 use outer only as a presence check; the parse itself is
                // called on the class, not on outer.
                if (outer != null) {
                    EmptyStrongMemoryCache.jsonToActivationStatusResult(response.getResponseBody())
                } else {
                    throw NullPointerException()
                }
            }
            2 -> {
                val response = p1 as HttpResponse

                if (outer != null) {
                    EmptyStrongMemoryCache.jsonToActivationStatusResult(response.getResponseBody())
                } else {
                    throw NullPointerException()
                }
            }
            3 -> {
                val response = p1 as HttpResponse

                val outer = outer?.right as EmptyStrongMemoryCache

                val responseJson = JSONObject(response.getResponseBody())
                val promptRequired = responseJson.optBoolean("promptRequired")
                val docId = responseJson.optLong("docId")
                // The text is upper-cased before the enum lookup, so a lower-case constant name
                // still matches, and any text that names no constant falls back to UNKNOWN instead
                // of throwing.
                val reason = responseJson.optString("reason").let {
                    try {
                        KMMTermsOfUseReasonType.valueOf(it.uppercase())
                    } catch (e: Throwable) {
                        KMMTermsOfUseReasonType.UNKNOWN
                    }
                }

                val document = responseJson.optString("document")

                // fails if the nested helper is missing or of another type
                (outer.weakMemoryCache as CalendarStyle).selectedDay as `Transition$1`


                //effectiveDate
                val effectiveDate = responseJson.optString("effectiveDate")
                // Same fallback as reason, but read from termsOfUseStatus, not from the plain
                // status key used in branch 0.
                val status = responseJson.optString("termsOfUseStatus").let {
                    try {
                        KMMTermsOfUseStatusType.valueOf(it.uppercase())
                    } catch (e: Throwable) {
                        KMMTermsOfUseStatusType.UNKNOWN
                    }
                }

                //can reactivate
                val canReactivate = responseJson.optBoolean("canReactivate")


                KMMTermsStatus(
                    promptRequired,
                    docId,
                    reason,
                    document,
                    effectiveDate,
                    status,
                    canReactivate
                )
            }
            4 -> {
                val response = p1 as HttpResponse

                if (outer != null) {
                    EmptyStrongMemoryCache.jsonToActivationStatusResult(response.getResponseBody())
                } else {
                    throw NullPointerException()
                }
            }
            5 -> {
                val response = p1 as HttpResponse

                // A null outer or null right skips the let block and reaches the elvis throw, so
                // the body is parsed only when the value exists; a right of another type still
                // fails the cast.
                val body = (outer?.right as EmptyStrongMemoryCache?)?.let {
                    val json = JSONObject(response.getResponseBody())

                    val borrowMessage = json.optString("borrowMessage")
                    val kindMessage = json.optString("kindMessage")
                    val token: String? = json.optString("token")
                    val supportMessage: String? = json.optString("supportMessage")

                    KMMRegistrationResult.Success(
                        borrowMessage,
                        kindMessage,
                        token,
                        supportMessage
                    )
                } ?: throw NullPointerException()
                body
            }
            else -> {
                // The input here is the raw error text, matching the Function1<String, Any?> shape
                // of ServerRequest.responseErrorParser.
                val text = p1 as String

                if (outer == null) throw NullPointerException()

                // nextValue can return an array or a scalar for valid JSON, so the type is checked
                // and the exception names both the value and its class.
                val json = JSONTokener(text).nextValue()
                if (json !is JSONObject) {
                    throw JSONException(
                        "Value " + json + " of type " + json::class.qualifiedName +
                            " cannot be converted to JSONObject"
                    )
                }

                KMMRegistrationResult.Error(
                    json.nameValuePairs["message"]?.toString() ?: "",
                    (json.nameValuePairs["reason"]?.toString() ?: "").let {
                        try {
                            KMMRegistrationErrorType.valueOf(it.uppercase())
                        } catch (e: Throwable) {
                            KMMRegistrationErrorType.NONE
                        }
                    }
                )
            }
        }
    }
}
