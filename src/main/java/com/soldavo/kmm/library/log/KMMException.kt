/*
 * An Exception whose message may be null, tagged with a KMMLogLevel.
 */
package com.soldavo.kmm.library.log

class KMMException(message: String?, val level: KMMLogLevel) : Exception(message)
