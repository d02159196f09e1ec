/*
 * Holds one shared HTTP client, built on first access from a data provider and a cache tied to
 * App.getInstance(), which must be ready by then.
 */
package com.soldavo.android.webservices

import com.soldavo.android.app.App
import com.soldavo.android.webservices.client.HttpClientDataProviderImpl
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

object HttpClientFactory {

    val instance: HttpUrlConnectionClient = HttpUrlConnectionClient(HttpClientDataProviderImpl(), HttpCacheImpl(App.getInstance()))
}
