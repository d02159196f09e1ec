/*
 * Two-valued outcome, SUCCESS or FAILURE. getEntries returns both as a Kotlin EnumEntries list,
 * which the static initializer builds once from values().
 */
package com.soldavo.android.controller;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActionState {
    SUCCESS, FAILURE;

    private static final EnumEntries<ActionState> ENTRIES;

    public static EnumEntries<ActionState> getEntries() {
        return ENTRIES;
    }

    static {
        ActionState[] values = ActionState.values();

        ENTRIES = EnumEntriesKt.enumEntries(values);
    }
}
