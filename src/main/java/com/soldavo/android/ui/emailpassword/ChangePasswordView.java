package com.soldavo.android.ui.emailpassword;

/**
 * The change-password screen: its waiting curtain is hidden once a request ends.
 */
public interface ChangePasswordView {
    void hideWaitingCurtain();
}
