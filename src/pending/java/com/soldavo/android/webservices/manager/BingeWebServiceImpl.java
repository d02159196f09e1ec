package com.soldavo.android.webservices.manager;

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;

import okio.Utf8;

/**
 * Holds the URL provider and HTTP client. Only httpClient goes through the null check; urlProvider
 * is stored as given.
 */
public final class BingeWebServiceImpl {
    public final BingeWebServiceUrlProvider urlProvider;
    public final HttpUrlConnectionClient httpClient;

    public BingeWebServiceImpl(BingeWebServiceUrlProvider urlProvider, HttpUrlConnectionClient httpClient) {
        Utf8.checkNotNullParameter("httpClient", httpClient);
        this.urlProvider = urlProvider;
        this.httpClient = httpClient;
    }
}
