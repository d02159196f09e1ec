/*
 * Stores a StateMachine.Event as its URL provider alongside an HttpUrlConnectionClient. The
 * constructor null-checks only the client, and no code here uses either field.
 */
package com.soldavo.android.webservices.manager;

import androidx.leanback.util.StateMachine;

import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;

import okio.Utf8;

public final class BusinessAnalyticsWebServiceImpl {
    public final StateMachine.Event urlProvider;
    public final HttpUrlConnectionClient httpClient;

    public BusinessAnalyticsWebServiceImpl(StateMachine.Event event, HttpUrlConnectionClient httpClient) {
        Utf8.checkNotNullParameter("httpClient", httpClient);
        this.urlProvider = event;
        this.httpClient = httpClient;
    }
}
