/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.soldavo.android.ui.emailpassword;

public interface EmailPasswordCallback {
}
