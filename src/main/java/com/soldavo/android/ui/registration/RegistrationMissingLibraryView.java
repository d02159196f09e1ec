package com.soldavo.android.ui.registration;

/**
 * Registration screen type. It declares no members.
 */
public interface RegistrationMissingLibraryView {
}
