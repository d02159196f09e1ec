/*
 * Describes a failed call: its status (DEFAULT_ERROR if none is given), message, exception text,
 * extension code, follow-up action and app-version flag.
 */
package o.com.soldavo.android.webservices

import com.soldavo.android.bean.ErrorResponseAction

open class ErrorResponse(
        status: ResponseStatus = ResponseStatus.DEFAULT_ERROR,
        val errorMessage: String = "",
        val exception: String = "",
        val errorExtensionCode: String = "",
        val errorResponseAction: ErrorResponseAction = ErrorResponseAction.NONE,
        val isAppVersionError : Boolean = false) : GenericResponse(status)
