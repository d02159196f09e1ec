/*
 * Turns an HttpResponse into a typed result with the app's JSON mapper; any parse failure
 * propagates to the caller as a Throwable.
 */
package com.soldavo.android.webservices;

import com.soldavo.android.util.JSONMapperUtil;

public interface ResponseParser<T> {
  T parse(HttpResponse response, JSONMapperUtil jsonMapperUtil) throws Throwable;
}
