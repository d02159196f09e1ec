/*
 * Turns a numeric HTTP status code into the ResponseStatus constant carrying that code by scanning
 * values() in declaration order.
 */
package o.com.soldavo.android.webservices;

public final class ResponseStatus$Companion {
    // Unknown status codes map to GENERIC_ERROR.
    public static ResponseStatus fromStatusCodeInt(int statusCode) {
        ResponseStatus responseStatus;
        ResponseStatus[] values = ResponseStatus.values();
        int length = values.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                responseStatus = null;
                break;
            } else {
                responseStatus = values[index];
                // The first matching constant wins, so if two constants shared a code the
                // earlier-declared one would be returned; for example, 200 stops the scan at the
                // first constant whose getCode() is 200.
                if (responseStatus.getCode() == statusCode) {
                    break;
                } else {
                    index++;
                }
            }
        }
        if (responseStatus == null) {
            return ResponseStatus.GENERIC_ERROR;
        }
        return responseStatus;
    }
}
