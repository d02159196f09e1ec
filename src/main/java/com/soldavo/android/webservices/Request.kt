/*
 * Describes one HTTP call: only the url is required and the method defaults to GET, with optional
 * raw, form or JSON bodies, auth, caching, header and timeout options, and parsers for success and
 * error bodies.
 */
package com.soldavo.android.webservices

import org.json.JSONObject

class Request(
    val method: Method = Method.GET,
    val url: String,
    val headers: Map<String, String> = mapOf(),
    val contentBody: ByteArray = byteArrayOf(),
    val formBody: Map<String, String> = mapOf(),
    val jsonBody: String = "",
    val useAuthToken: Boolean = false,
    val cacheResponseWithKey: String = "",
    val useKidsModeHeader: Boolean = false,
    val customTimeout: Int = 0,
    val customUserAgent: String = "",
    val responseParser: ((ServerResponse) -> Any?)? = null,
    val responseErrorParser: ((JSONObject) -> Any?)? = null
)
