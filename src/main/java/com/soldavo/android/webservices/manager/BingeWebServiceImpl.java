/*
 * Fetches a title's binge-pass playback response with one GET to the authorize URL that the
 * provider builds for that title ID, sent through the shared HTTP client. Any failure becomes an
 * ErrorResponse.
 */
package com.soldavo.android.webservices.manager;

import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.Response;
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

public final class BingeWebServiceImpl implements BingeWebService {
    public final BingeWebServiceUrlProvider urlProvider;
    public final HttpUrlConnectionClient httpClient;

    public BingeWebServiceImpl(BingeWebServiceUrlProvider urlProvider, HttpUrlConnectionClient httpClient) {
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        this.urlProvider = urlProvider;
        this.httpClient = httpClient;
    }

    /**
     * An authorized GET for the title; the body's bingePassUrl is the payload.
     */
    @Override
    public Response getBingePassPlaybackUrl(long titleId) {
        try {
            return httpClient.execute(new Request(Method.GET, urlProvider.getAuthorizeUrl(titleId), Collections.emptyMap(), new byte[0],
                    Collections.emptyMap(), "", true, "", false, 0, "", new WebServiceResponseMapper(0), null));
        } catch (Throwable t) {
            // Catches every Throwable and returns a default ErrorResponse with the cause dropped.
            // This covers a null urlProvider, which the constructor does not check, and an
            // exception from getAuthorizeUrl.
            return new ErrorResponse();
        }
    }
}
