/*
 * Base response holding only a status, which subclasses may override.
 */
package com.soldavo.android.webservices

open class GenericResponse(open val status: ResponseStatus) : Response
