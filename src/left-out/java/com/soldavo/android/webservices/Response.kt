/*
 * A Response of any payload type exposes a responseStatus. Because the type is declared as out T,
 * a Response of a subtype payload can be used where a Response of its supertype is expected.
 */
package com.soldavo.android.webservices

interface Response<out T> {
    
    val responseStatus: ResponseStatus
    
}
