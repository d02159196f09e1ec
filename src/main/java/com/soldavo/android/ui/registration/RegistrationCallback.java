/*
 * Defines the calls that registration screens make on their host. The calls fall into several
 * groups: button and back-button selections, notices that a screen was displayed, library search
 * and selection, sign-up and library-connect requests that carry the entered form values, and the
 * outcomes of the policy and terms-of-use prompts. Three methods return values:
 * getLocationAdapter, isLocationPermissionGranted and isTermsOfUseEnabled. The last two are
 * boolean queries, and the rest of the interface returns nothing.
 */
package com.soldavo.android.ui.registration;

import android.location.Location;

import com.soldavo.android.bean.PolicyType;
import com.soldavo.android.bean.UILibrary;

import com.soldavo.android.controller.registration.LocationAdapter;

public interface RegistrationCallback {
    void onStartRegistration();

    void onGetStartedButtonSelected();

    void onWelcomeBackButtonSelected();

    void onSelectLibraryBackButtonSelected();

    LocationAdapter getLocationAdapter();

    boolean isLocationPermissionGranted();

    /**
     * Searches by a device location rather than by the text phrase taken by searchForLibraries.
     */
    void searchForNearbyLibraries(Location location);

    void searchForLibraries(String searchPhrase, boolean displayEmptyState);

    void selectLibrary(UILibrary library);

    void onRequestLibraryCard(UILibrary library);

    void onProvisionalSelected();

    boolean isTermsOfUseEnabled();

    void onConnectToLibraryBackButtonSelected();

    /**
     * Carries the sign-up form fields along with the chosen library, the account-creation flag,
     * and the promotion and consent choices.
     */
    void onRequestSignUp(UILibrary library, String firstName, String lastName, boolean creatingAccount, boolean receivePromotion, boolean iLSConsentChecked, String emailAddress);

    void onSignUpBackButtonSelected();

    void onSignUpSuccessDismissed();

    void onMissingLibrary();

    void submitRequestForLibrary(String emailOrName, String location);

    void onMissingLibraryBackButtonSelected();

    void onDisplayPolicy(PolicyType policyType);

    void onTermsOfUseConfirmationDisplayed();

    void onTermsOfUseConfirmationDeclined();

    void onTermsOfUseConfirmationCancelled();

    /**
     * Connects using a library card number and PIN entered as strings, plus a consent flag.
     */
    void onConnectWithLibrary(UILibrary uiLibrary, String libraryCardEditable, String libraryCardPinEditable, boolean revocableConsent);

    /**
     * The provisional path takes first and last names and a Location in place of card credentials.
     */
    void onConnectWithLibraryAsProvisional(UILibrary uiLibrary, String firstNameEdittable, String lastNameEditable, boolean revocacbleConsent, Location location);

    void onRegistrationMissingLibraryDoneButtonSelected();

    void onRegistrationMissingLibraryDisplayed();

    void onHelpDocsSelected();

    void onRegistrationSuccessDisplayed();

    void onRegistrationWelcomeDisplayed();

    void onRegistrationSelectLibraryDisplayed();

    void onRegistrationConnectToLibraryDisplayed();

    void onRegistrationSignUpDisplayed();
}
