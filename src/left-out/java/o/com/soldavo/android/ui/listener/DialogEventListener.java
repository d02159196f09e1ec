/*
 * An interface with no methods, so implementing it requires nothing.
 */
package o.com.soldavo.android.ui.listener;

public interface DialogEventListener {
}
