/*
 * Supplies one URL for reading the current terms and one for submitting agreement.
 */
package com.soldavo.android.webservices.manager

interface GatewayWebServiceUrlProvider {

    fun getCurrentTermsAndConditionsUrl(): String

    fun agreeToTermsAndConditionsUrl(): String

}
