package com.soldavo.kmm.library.webservice

import com.soldavo.kmm.library.log.KMMLogger

/**
 * The library's REST service under baseUrl (the gateway's /core). Its parsers are the
 * FetchTermsOfUseParser ids: 0 terms of use, 1 activation status, 3 terms status, 5 registration
 * success, any other id a registration error body.
 */
class RestWebServiceImpl(val baseUrl: String, val httpClient: NetworkManager, val logger: KMMLogger) {

    fun parseTermsOfUse(response: HttpResponse): Any? = FetchTermsOfUseParser(this, 0).invoke(response)

    fun parseTermsActivationStatus(response: HttpResponse): Any? = FetchTermsOfUseParser(this, 1).invoke(response)

    fun parseTermsStatus(response: HttpResponse): Any? = FetchTermsOfUseParser(this, 3).invoke(response)

    fun parseRegistrationResult(response: HttpResponse): Any? = FetchTermsOfUseParser(this, 5).invoke(response)

    fun parseRegistrationError(body: String): Any? = FetchTermsOfUseParser(this, 6).invoke(body)
}
