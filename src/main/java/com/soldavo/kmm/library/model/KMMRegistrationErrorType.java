/*
 * Nine registration error constants with NONE at ordinal 0, the rest named for ILS, card, PIN,
 * library, policy, provisional and existing-account errors; getEntries returns the list built from
 * values().
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMRegistrationErrorType {
    NONE,
    ILS_ERROR,
    CARD_PIN_ERROR,
    LIBRARY_ERROR,
    CARD_EXISTS_ERROR,
    POLICY_ERROR,
    PROVISIONAL_ERROR,
    EMAIL_PASSWORD_MISSING_ERROR,
    PATRON_EXISTS_ERROR;
    
    public static final KMMRegistrationErrorType$Companion Companion = new KMMRegistrationErrorType$Companion();
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
