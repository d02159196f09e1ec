/*
 * Describes one HTTP call: its method, URL, headers, bodies, auth, caching and kids-mode flags,
 * timeout, user agent and optional success and error parsers.
 */
package o.com.soldavo.android.webservices

 class Request(
    val method: Method = Method.GET,
    val url: String,
    val headers: Map<String, String> = mapOf(),
    val formBody: Map<String, String> = mapOf(),
    val jsonBody: String = "",
    val useAuthToken: Boolean = false,
    val cacheResponseWithKey: String = "",
    val useKidsModeHeader: Boolean = false,
    val customTimeout: Int = 0,
    val customUserAgent: String = "",
    val responseParser: ((String) -> WebservicesResponse?)? = null,
    val responseErrorParser: ((String) -> WebserviceErrorData?)? = null
) {
    /**
     * It is not a constructor parameter, so it is always empty.
     */
    val contentBody: ByteArray = byteArrayOf()
}
