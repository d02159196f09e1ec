/*
 * Marker interface with no methods, used as the return type of web service calls.
 */
package com.soldavo.android.webservices;

public interface Response {
}
