package com.soldavo.android.task.v2

import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import java.lang.ref.SoftReference
import java.net.HttpURLConnection
import kotlinx.coroutines.Job

/**
 * Delivers a web-service result to a CallbackHandler as one of four outcomes: success with data,
 * authentication error, app-version error or failure. The constructor's referenceMode chooses
 * whether the handler is held strongly or through a SoftReference. That choice also fixes the
 * result type onPostExecute expects. With a soft reference it is a ServerResponse judged by HTTP
 * status code, and otherwise it is a GenericResponse judged by ResponseStatus.
 */
abstract class CoroutineCompatWSTask : CoroutineCompatTask {

    // 0: handler held directly, 1: handler held through a SoftReference
    val referenceMode: Int

    /**
     * Either the handler itself or a SoftReference to it, typed Any? so that onPostExecute can
     * tell the two modes apart with an is check.
     */
    val callback: Any?

    constructor(
        callbackHandler: CallbackHandler,
        referenceMode: Int
    ) : super() {
        this.referenceMode = referenceMode
        // With referenceMode 1 the handler can be collected before the result arrives. Any other
        // referenceMode holds it strongly.
        callback = if (referenceMode == 1) SoftReference(callbackHandler) else callbackHandler
    }

    override fun onPostExecute(result: Any?) {
        if (callback is SoftReference<*>) {
            val response = result as ServerResponse?
            val job = job
            // Only the soft-reference path checks the job, and it delivers nothing if there is no
            // job or the job was cancelled.
            if (job == null || job.isCancelled) {
                return
            }
            // Null once the handler has been collected, and then no outcome is delivered.
            val callbackHandler = callback.get() as CallbackHandler?
            if (callbackHandler != null) {
                // A missing response is reported as the generic error string.
                if (response == null) {
                    callbackHandler.onFailure(Framework.getString(R.string.generic_error))
                } else {
                    val statusCode = response.statusCode
                    // The order is 401 first, then the version flag, then any status of 400 or
                    // more. For example, 404 without versionError calls onFailure, while 200 or
                    // any 3xx code calls onSuccess with response.data.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        callbackHandler.onAuthenticationError()
                    } else if (response.versionError) {
                        callbackHandler.onAppVersionError(response.errorMessage)
                    } else if (statusCode >= 400) {
                        callbackHandler.onFailure(response.errorMessage)
                    } else {
                        callbackHandler.onSuccess(response.data)
                    }
                }
            }
        } else {
            // In strong mode the result must be a GenericResponse, or this cast throws.
            val response = result as GenericResponse
            val callbackHandler = callback as CallbackHandler?
            if (callbackHandler != null) {
                when (response.status) {
                    ResponseStatus.OK,
                    ResponseStatus.OK_CREATED,
                    ResponseStatus.OK_NO_RESPONSE -> if (response is OkWithDataResponse<*>) {
                        callbackHandler.onSuccess(response.data)
                    } else if (response is OkCreatedWithDataResponse<*>) {
                        callbackHandler.onSuccess(response.data)
                    } else {
                        callbackHandler.onSuccess(null)
                    }
                    ResponseStatus.UNAUTHORIZED -> callbackHandler.onAuthenticationError()
                    else -> if (response is ErrorResponse) {
                        if (response.isAppVersionError) {
                            callbackHandler.onAppVersionError(response.errorMessage)
                        } else {
                            callbackHandler.onFailure(response.errorMessage)
                        }
                    } else {
                        // A non-ErrorResponse with a failing status carries no message, so the
                        // handler gets null.
                        callbackHandler.onFailure(null)
                    }
                }
            }
        }
    }
}
