/*
 * Enumerates registration outcomes and holds two static members: an entries list built once at
 * class load from values() and returned by getEntries, and a Companion instance.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * NONE marks success. The other constants classify why a registration failed.
 */
public enum KMMRegistrationErrorType {
    /**
     * NONE is declared first, so its ordinal is 0.
     */
    NONE,
    ILS_ERROR,
    CARD_PIN_ERROR,
    LIBRARY_ERROR,
    CARD_EXISTS_ERROR,
    POLICY_ERROR,
    PROVISIONAL_ERROR,
    EMAIL_PASSWORD_MISSING_ERROR,
    PATRON_EXISTS_ERROR;

    private static final EnumEntries entries = UuidKt.enumEntries(values());
    public static final KMMRegistrationErrorType$Companion Companion = new KMMRegistrationErrorType$Companion();

    public static EnumEntries getEntries() {
        return entries;
    }
}
