package com.soldavo.kmm.library.webservice;

import com.facebook.shimmer.Shimmer;

public final class ServerRequestBody$StringBody extends Shimmer.Builder {
    public final String body;

    public ServerRequestBody$StringBody(String str) {
        // Always kind 11 with content type application/json; body is stored as given.
        super(11, "application/json");
        this.body = str;
    }
}
