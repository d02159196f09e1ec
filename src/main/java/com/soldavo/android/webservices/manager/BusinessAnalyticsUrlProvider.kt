/*
 * Supplies the one URL that analytics events are sent to.
 */
package com.soldavo.android.webservices.manager

interface BusinessAnalyticsUrlProvider {
    
    val eventUrl: String
    
}
