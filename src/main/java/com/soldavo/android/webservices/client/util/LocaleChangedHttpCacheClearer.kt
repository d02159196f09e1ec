/*
 * Suspending helper that deletes the HTTP cache through the framework service factory.
 */
package com.soldavo.android.webservices.client.util

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

suspend fun clearLocaleChangedHttpCache() {
    FrameworkServiceFactory.getInstance().deleteHTTPCache()
}
