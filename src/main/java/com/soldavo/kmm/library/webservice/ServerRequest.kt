/*
 * Describes one HTTP request along with its cache key, timeout, and optional functions that turn a
 * success response or an error body string into a result.
 */
package com.soldavo.kmm.library.webservice

import com.soldavo.kmm.library.model.KMMHttpMethod

@Suppress("SpellCheckingInspection")
data class ServerRequest(
    val url: String,
    val method: KMMHttpMethod,
    val headers: LinkedHashMap<String, String>,
    val body: String,
    val cacheResponseWithKey: String,
    val customTimeout: Long,
    val responseParser: ((HttpResponse) -> Any?)?,
    val responseErrorParser: ((String) -> Any?)?
)
