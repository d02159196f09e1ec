/*
 * Single-method listener that is handed one untyped result object.
 */
package o.com.soldavo.android.ui;

public interface CallbackHandler {
    void onResult(Object result);
}
