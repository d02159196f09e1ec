/*
 * Names four terms-of-use reasons, UNKNOWN among them. getEntries returns them as a Kotlin
 * EnumEntries list, which the static initializer builds once from values().
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TermsOfUseReason {

    MAJOR_UPDATE,
    MINOR_UPDATE,
    ALREADY_ACCEPTED,
    UNKNOWN;

    private static final EnumEntries<TermsOfUseReason> ENTRIES;

    public static final Companion Companion = new Companion();

    public static final EnumEntries<TermsOfUseReason> getEntries() {
        return ENTRIES;
    }

    public static final class Companion {
    }

    static {
        TermsOfUseReason[] values = values();

        ENTRIES = EnumEntriesKt.enumEntries(values);
    }
}
