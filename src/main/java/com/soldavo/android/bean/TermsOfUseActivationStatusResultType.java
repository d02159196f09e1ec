/*
 * Names three outcomes of a terms-of-use activation. getEntries returns them as a Kotlin
 * EnumEntries list, which the static initializer builds once from values(). The Companion holder
 * declares no members.
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TermsOfUseActivationStatusResultType {

    ACCEPTED,
    DECLINED,
    REACTIVATED;

    private static final EnumEntries<TermsOfUseActivationStatusResultType> ENTRIES;

    public static final Companion Companion = new Companion();

    public static final EnumEntries<TermsOfUseActivationStatusResultType> getEntries() {
        return ENTRIES;
    }

    public static final class Companion {
    }

    static {
        TermsOfUseActivationStatusResultType[] values = values();

        ENTRIES = EnumEntriesKt.enumEntries(values);
    }
}
