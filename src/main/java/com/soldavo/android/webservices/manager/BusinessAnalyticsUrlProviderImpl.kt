/*
 * Builds the event URL by appending /patron/event to baseUrl, and recomputes it on every read.
 */
package com.soldavo.android.webservices.manager

class BusinessAnalyticsUrlProviderImpl(@JvmField val baseUrl: String) : BusinessAnalyticsUrlProvider {
    
    override val eventUrl get() = "$baseUrl/patron/event"
    
}
