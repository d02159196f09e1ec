/*
 * Declares the callbacks a view gets in a lookup flow: a missing library or card, library list
 * results or none found, a generic error, and the account lookup outcome.
 */
package com.soldavo.android.ui.emailpassword;

import java.util.List;

import com.soldavo.android.bean.UILibrary;

import com.soldavo.android.controller.registration.MessageType;

public interface ForgotEmailView {
    void onNoLibrarySelected();
    void onNoLibraryCardEntered();
    void onLibrariesLoaded(List<UILibrary> libraries);
    void onNoLibrariesFound(MessageType messagetype);
    void onGenericError();
    void onFoundAccountFailure(String message);
    void onFoundAccountSuccess();
}
