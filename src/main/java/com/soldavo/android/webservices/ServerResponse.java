/*
 * Exposes a server reply as two strings, its body and header.
 */
package com.soldavo.android.webservices;

public interface ServerResponse {
    String getResponseBody();

    String getResponseHeader();
}
