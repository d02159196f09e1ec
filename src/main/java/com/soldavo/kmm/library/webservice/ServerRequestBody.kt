package com.soldavo.kmm.library.webservice

/**
 * The body a request sends. None sends nothing and no Content-Type; StringBody sends its text as
 * application/json.
 */
sealed class ServerRequestBody(val contentType: String) {
    data object None : ServerRequestBody("")

    class StringBody(val body: String) : ServerRequestBody("application/json")
}
