/*
 * Declares no commands of its own. Its Callback carries each outcome of the sign-in, library
 * lookup, account lookup, password reset and password change flows to the screen, with a separate
 * method for each validation failure and error kind.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.UILibrary;
import com.soldavo.android.controller.registration.MessageType;

import java.util.List;

public interface EmailPasswordController extends Controller {

    interface Callback {
        void onLoginEmptyEmail();

        void onLoginEmptyPassword();

        void onLoginInvalidEmail();

        void onInvalidEmailLength();

        void onLoginSuccess();

        void onLoginFailure(String errorMessage);

        void onLoginAppVersionError(String errorMessage);

        void onLoginAuthenticationError(String errorMessage);

        void onLoginNetworkError();

        /**
         * A library lookup ends in onLibraries with the list or in onNoLibrariesFound. The latter
         * carries a MessageType rather than a text.
         */
        void onLibraries(List<UILibrary> libraries);

        void onNoLibrariesFound(MessageType messageType);

        void onNoLibrarySelected();

        void onNoLibraryCardEntered();

        void onFoundAccountSuccess(String email);

        void onFoundAccountFailure(String errorMessage);

        void onFoundAccountGenericError();

        void onResetPasswordSuccess();

        void onResetPasswordGenericError();

        void onChangePasswordSuccess();

        void onChangePasswordFailure(String errorMessage);

        void onChangePasswordGenericError();
    }
}
