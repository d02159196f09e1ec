/*
 * Declares the connect-library form's callbacks: empty-field and PIN-length failures, missing
 * consent, errors, success, and visibility.
 */
package com.soldavo.android.ui.registration;

public interface RegistrationConnectLibraryView {
    void onEmptyFirstName();

    void onEmptyLibraryCard();

    void onInvalidPinLength();

    void onEmptyLibraryPin();

    void onError(String s);

    boolean isVisible();

    void onConnectedWithLibrary();

    void onEmptyLastName();

    void onNoILSConsent();

}
