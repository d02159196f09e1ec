/*
 * Success response fixed to OK_CREATED status, carrying an optional payload.
 */
package o.com.soldavo.android.webservices

data class OkCreatedWithDataResponse(
        val data: Any?
) : GenericResponse(ResponseStatus.OK_CREATED)
