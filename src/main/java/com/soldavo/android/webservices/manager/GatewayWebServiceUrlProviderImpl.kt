/*
 * Builds both terms URLs from baseUrl. Reading the terms appends /terms/PATRON, while agreeing
 * appends only /terms, so the two calls hit different paths.
 */
package com.soldavo.android.webservices.manager

class GatewayWebServiceUrlProviderImpl(@JvmField val baseUrl: String) : GatewayWebServiceUrlProvider {

    override fun getCurrentTermsAndConditionsUrl(): String = "$baseUrl/terms/PATRON"

    override fun agreeToTermsAndConditionsUrl(): String = "$baseUrl/terms"
}
