/*
 * Error response that also carries a payload; extension code, action and version flag keep their
 * defaults.
 */
package o.com.soldavo.android.webservices

class ErrorWithDataResponse(
        status: ResponseStatus,
        errorMessage: String,
        exception: String,
        val data: Any?
) : ErrorResponse(status, errorMessage, exception)
