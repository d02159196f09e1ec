package com.soldavo.android.ui.registration;

/**
 * Registration screen that can report whether it is currently visible.
 */
public interface RegistrationSignUpView {
    boolean isVisible();
}
