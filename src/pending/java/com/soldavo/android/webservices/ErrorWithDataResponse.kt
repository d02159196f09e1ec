package com.soldavo.android.webservices

/**
 * Leaves errorExtensionCode, errorResponseAction and isAppVersionError at their ErrorResponse
 * defaults.
 */
class ErrorWithDataResponse(
    status: ResponseStatus,
    errorMessage: String,
    exception: String,
    val data: Any?
) : ErrorResponse(status, errorMessage, exception)
