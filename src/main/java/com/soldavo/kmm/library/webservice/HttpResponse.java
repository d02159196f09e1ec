/*
 * Exposes a response's status and body text to callers.
 */
package com.soldavo.kmm.library.webservice;

import com.soldavo.kmm.library.model.KMMHttpResponseStatus;

public interface HttpResponse {
    KMMHttpResponseStatus getResponseStatus();

    String getResponseBody();
}
