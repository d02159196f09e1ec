package com.soldavo.android.ui.registration;

/**
 * The missing-library screen: its waiting curtain is hidden once a request ends.
 */
public interface RegistrationMissingLibraryView {
    void hideWaitingCurtain();
}
