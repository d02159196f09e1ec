package com.soldavo.android.controller;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum ActionState {
    /**
     * ENTRIES holds both constants in declaration order, SUCCESS first.
     */
    SUCCESS, FAILURE;

    private static final EnumEntries<ActionState> ENTRIES;

    public static EnumEntries<ActionState> getEntries() {
        return ENTRIES;
    }

    static {
        ActionState[] values = ActionState.values();

        ENTRIES = UuidKt.enumEntries(values);
    }
}
