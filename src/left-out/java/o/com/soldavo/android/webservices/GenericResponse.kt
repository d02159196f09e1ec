/*
 * Base Response that holds only the status each subclass passes in.
 */
package o.com.soldavo.android.webservices

open class GenericResponse(val status: ResponseStatus) : Response
