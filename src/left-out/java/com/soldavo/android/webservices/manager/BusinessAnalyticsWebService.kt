/*
 * Sends one analytics event as a string-keyed map and gets back a Response whose payload is a
 * nullable Unit.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.Response

interface BusinessAnalyticsWebService {
    
    fun logEvent(event: Map<String, Any>): Response<out Unit?>
    
}
