/*
 * Adds no behaviour of its own and passes its kind and value straight to Shimmer.Builder.
 */
package com.soldavo.kmm.library.webservice;

import com.facebook.shimmer.Shimmer;

public final class ServerRequestBody$None extends Shimmer.Builder {
    public ServerRequestBody$None(int kind, Object value) {
        super(kind, value);
    }
}
