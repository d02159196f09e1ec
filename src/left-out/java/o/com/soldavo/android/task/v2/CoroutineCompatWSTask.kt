/*
 * Turns a finished web-service result into calls on a CallbackHandler: onSuccess with data,
 * onAuthenticationError, onAppVersionError or onFailure. The classId passed to the constructor
 * decides both how the handler is held and which result shape onPostExecute expects. A value of 1
 * means a soft reference and a ServerResponse; any other value means a direct reference and a
 * Response. Subclasses supply doInBackground, whose result must match that shape.
 */
package o.com.soldavo.android.task.v2

import com.soldavo.android.R
import java.lang.ref.SoftReference
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.OkCreatedWithDataResponse
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.ResponseStatus

abstract class CoroutineCompatWSTask : CoroutineCompatTask {
    // Holds the handler directly, or wrapped in a SoftReference when classId is 1.
    val callback: Any?
    val classId: Int

    override fun onPostExecute(obj: Any?) {
        when (classId) {
            0 -> {
                val response = obj as Response
                val callback = this.callback as CallbackHandler?
                if (callback != null) {
                    // The response must also be a GenericResponse so its status can be read.
                    val genericResponse: GenericResponse = response as GenericResponse
                    when (genericResponse.status) {
                        // All three OK statuses count as success; data comes from whichever
                        // data-carrying type the response is, otherwise onSuccess gets null.
                        ResponseStatus.OK, ResponseStatus.OK_CREATED, ResponseStatus.OK_NO_RESPONSE -> if (response is OkWithDataResponse<*>) {
                            callback.onSuccess(response.data)
                        } else if (response is OkCreatedWithDataResponse<*>) {
                            callback.onSuccess(response.data)
                        } else {
                            callback.onSuccess(null)
                        }
                        ResponseStatus.UNAUTHORIZED -> callback.onAuthenticationError()
                        else -> if (response is ErrorResponse) {
                            val errorMessage = response.errorMessage
                            // An ErrorResponse flagged as an app version error goes to
                            // onAppVersionError instead of onFailure.
                            if (response.isAppVersionError) {
                                callback.onAppVersionError(errorMessage)
                            } else {
                                callback.onFailure(errorMessage)
                            }
                        } else {
                            // A failing response that is not an ErrorResponse gives onFailure with
                            // no message.
                            callback.onFailure(null)
                        }
                    }
                }
            }
            else -> {
                // Unlike classId 0, this path drops the result once the task is cancelled.
                val wsResponse = obj as ServerResponse?
                if (!isCancelled()) {
                    val callbackHandler = (callback as SoftReference<*>).get() as CallbackHandler?
                    if (callbackHandler != null) {
                        if (wsResponse == null) {
                            // No response at all reports the generic error string.
                            callbackHandler.onFailure(Framework.getString(R.string.generic_error))
                        } else if (wsResponse.statusCode == 401) {
                            callbackHandler.onAuthenticationError()
                        } else if (wsResponse.versionError) {
                            callbackHandler.onAppVersionError(wsResponse.errorMessage)
                        } else if (wsResponse.statusCode < 400) {
                            callbackHandler.onSuccess(wsResponse.data)
                        } else {
                            callbackHandler.onFailure(wsResponse.errorMessage)
                        }
                    }
                }
            }
        }
    }

    constructor(callbackHandler: CallbackHandler?, classId: Int) {
        this.classId = classId
        callback = when (classId) {
            // If the soft reference is cleared, the result is silently dropped at delivery.
            1 -> SoftReference(callbackHandler)
            else -> callbackHandler
        }
    }
}
