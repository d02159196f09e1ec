package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

/**
 * The license converter does not call into this instance.
 */
public class LicenseWebServiceImpl(public val urlProvider: LicenseWebServiceUrlProvider, public val httpClient: HttpUrlConnectionClient)
