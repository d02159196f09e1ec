/*
 * Callback for a view to react to an authentication failure.
 */
package com.soldavo.android.ui;

public interface AuthenticationErrorListener {

    void onAuthenticationError();

}
