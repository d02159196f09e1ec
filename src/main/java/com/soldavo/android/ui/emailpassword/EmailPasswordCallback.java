package com.soldavo.android.ui.emailpassword;

import android.location.Location;

import com.soldavo.android.bean.UILibrary;

import com.soldavo.android.controller.registration.LocationAdapter;

/**
 * Events an email-and-password account flow reports to its host: page load, login and its links to
 * a forgotten email, a forgotten password and sign-up, password reset, library search by name or
 * by nearby location, account lookup by card number, password change and its success, and
 * returning to login. Only getLocationAdapter returns a value; the rest are one-way notices.
 */
public interface EmailPasswordCallback {
    void onPageLoaded();

    //Login Callbacks
    void onForgotEmailSelected();
    void onForgotPasswordSelected();
    void onSignUpSelected();
    void onLoginButtonSelected(String username, String password);

    //Forgot Password Callbacks
    void onResetPasswordSelected(String email);

    //Forgot Email Callbacks
    void searchForLibraries(String libraryName, boolean nameSearch);
    void searchForNearbyLibraries(Location location);
    LocationAdapter getLocationAdapter();
    void onFindAccount(UILibrary library, String cardNumber);
    void onForgotEmailBackButtonSelected();

    //Change Password Callbacks
    void onUpdatePasswordSelected(String username, String oldPassword, String newPassword);

    //Change Password Success Callbacks
    void onChangePasswordSuccessDoneButtonSelected();

    // Navigation Callback
    void onNavigateToLoginView();
}
