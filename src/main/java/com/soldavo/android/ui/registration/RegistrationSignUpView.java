package com.soldavo.android.ui.registration;

/**
 * The sign-up screen: reports whether it is visible and shows a request error.
 */
public interface RegistrationSignUpView {
    boolean isVisible();

    void onError(String message);
}
