/*
 * Checked exception carrying a message and, through the second constructor, an underlying cause.
 */
package o.com.soldavo.kmm.library.json;

public final class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
