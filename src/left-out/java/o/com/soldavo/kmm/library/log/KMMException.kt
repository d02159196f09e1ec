/*
 * Exception that carries a nullable message and a KMMLogLevel value.
 */
package o.com.soldavo.kmm.library.log

class KMMException(
    message: String?,
    val level: KMMLogLevel
) : Exception(message)
