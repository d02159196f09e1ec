/*
 * Fetches the current terms and conditions, and records that the user agreed to one numbered terms
 * version.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.webservices.Response

interface GatewayWebService {

    val currentTermsAndConditions: Response

    fun agreeToTermsAndConditions(version: Long): Response

}
