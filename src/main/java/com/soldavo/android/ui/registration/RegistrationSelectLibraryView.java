/*
 * Declares the library-selection callbacks: libraries loaded, none found with a message type, or
 * none selected.
 */
package com.soldavo.android.ui.registration;

import java.util.List;

import com.soldavo.android.bean.UILibrary;

import com.soldavo.android.controller.registration.MessageType;

public interface RegistrationSelectLibraryView {
    void onNoLibrariesFound(MessageType messageType);

    void onLibrariesLoaded(List<UILibrary> uiLibraries);

    void onNoLibrarySelected();
}
