/*
 * Immutable description of one HTTP call, bundling its parsers: responseParser reads an
 * HttpResponse, while responseErrorParser reads the error body as a String.
 */
package o.com.soldavo.kmm.library.webservice

import java.util.LinkedHashMap

import o.com.soldavo.kmm.library.model.KMMHttpMethod
import kotlin.jvm.functions.Function1

data class ServerRequest(
    val url: String,
    val method: KMMHttpMethod,
    val headers: LinkedHashMap<*, *>,
    val body: String,
    val cacheResponseWithKey: String?,
    val customTimeout: Long,
    val responseParser: Function1<HttpResponse, Any?>?,
    val responseErrorParser: Function1<String, Any?>?
)
