package com.soldavo.android.ui.emailpassword;

/**
 * The login screen: told when a login attempt finds no network.
 */
public interface LoginView {
    void onNetworkError();
}
