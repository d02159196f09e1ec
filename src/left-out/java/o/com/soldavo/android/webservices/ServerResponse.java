/*
 * Exposes a server reply as two strings: its body and its header.
 */
package o.com.soldavo.android.webservices;

public interface ServerResponse {
    String getResponseBody();

    String getResponseHeader();
}
