package com.soldavo.android.webservices.manager;

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the URL provider and HTTP client. Only httpClient goes through the null check; the URL
 * provider is stored unchecked.
 */
public final class GatewayWebServiceImpl {
    public final GatewayWebServiceUrlProvider urlProvider;
    public final HttpUrlConnectionClient httpClient;

    public GatewayWebServiceImpl(GatewayWebServiceUrlProvider event, HttpUrlConnectionClient httpClient) {
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        this.urlProvider = event;
        this.httpClient = httpClient;
    }
}
