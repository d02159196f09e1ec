/*
 * Registration callback contract in which most methods take no arguments. Only a few carry data: a
 * MessageType, a raw List, a UILibrary, or strings for errors and sign-up results. With no default
 * methods, an implementer must define every one.
 */
package o.com.soldavo.android.controller.registration;

import com.soldavo.android.bean.UILibrary;

import java.util.List;

public interface RegistrationController$Callback
{
    public void onError(String msg);

    public void onGenericError();

    public void onEmptyZipCode();

    /**
     * When messageType is not null, it is either NO_MESSAGE or EMPTY_SEARCH_RESULT_MESSAGE.
     */
    public void onNoLibrariesFound(MessageType messageType);

    /**
     * The List is raw, so its element type goes unchecked at compile time and implementers must
     * cast each element.
     */
    public void onLibraries(List list);

    public void onNavigateToSelectLibraryView();

    public void onEmptyFirstName();

    public void onEmptyLastName();

    public void onEmptyEmail();

    public void onInvalidEmail();

    public void onInvalidPassword();

    public void onNoLibrarySelected();

    public void onValidLibrarySelected(UILibrary uiLibrary);

    public void onMissingLibraryEmptyEmail();

    public void onMissingLibraryInvalidEmail();

    public void onEmptyLibraryCard();

    public void onInvalidPinLength();

    public void onEmptyLibraryPin();

    public void onNoILSConsent();

    public void onInvalidEmailLength();

    public void onEmptyPassword();

    public void onRequestForLibrarySubmitted();

    public void onRegistrationStarted();

    public void onConnectedWithLibrary(UILibrary uiLibrary);

    /**
     * Three unnamed strings arrive positionally, so implementers depend on argument order.
     */
    public void onSignUpSuccess(String s, String s2, String s3);

    public void onSignUpFailure(String msg);
}
