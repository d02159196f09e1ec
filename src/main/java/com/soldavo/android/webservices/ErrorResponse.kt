/*
 * Carries a failed web service result; every field has a default, so callers set only what
 * applies, and the status defaults to DEFAULT_ERROR.
 */
package com.soldavo.android.webservices

import com.soldavo.android.bean.ErrorResponseAction

open class ErrorResponse(
    override val status: ResponseStatus = ResponseStatus.DEFAULT_ERROR,
    val errorMessage: String = "",
    val exception: String = "",
    val errorExtensionCode: String = "",
    val errorResponseAction: ErrorResponseAction = ErrorResponseAction.NONE,
    val isAppVersionError: Boolean = false
) : GenericResponse(status)
