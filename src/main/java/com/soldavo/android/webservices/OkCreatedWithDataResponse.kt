/*
 * Success response with status OK_CREATED wrapping a payload; generated equality compares only the
 * payload.
 */
package com.soldavo.android.webservices

data class OkCreatedWithDataResponse<out T>(
    val data: T
) : GenericResponse(ResponseStatus.OK_CREATED)
