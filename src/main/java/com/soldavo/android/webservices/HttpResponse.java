/*
 * Minimal view of a completed HTTP call: the status code, the body text and a lookup of a single
 * header by name, each of which may throw.
 */
package com.soldavo.android.webservices;

public interface HttpResponse {
  int getResponseCode() throws Throwable;
  String getResponse() throws Throwable;
  String getResponseHeader(String headerName) throws Throwable;
}
