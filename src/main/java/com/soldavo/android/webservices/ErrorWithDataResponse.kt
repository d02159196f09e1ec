/*
 * Error response with a payload; its other error fields keep their defaults.
 */
package com.soldavo.android.webservices

class ErrorWithDataResponse<out T>(
    status: ResponseStatus,
    errorMessage: String,
    exception: String,
    val data: T
) : ErrorResponse(status, errorMessage, exception)
