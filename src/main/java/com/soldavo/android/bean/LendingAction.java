/*
 * Lending actions covering returns, renewals, suspensions and removal of holds and requests;
 * getEntries keeps declaration order.
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LendingAction {
    RETURN,
    RENEW,
    SNOOZE,
    SUSPEND,
    CANCEL_SUSPEND,
    REMOVE_HOLD,
    CANCEL_REQUEST,
    REMOVE_REQUEST_FROM_HISTORY,
    DECLINE_HOLD;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
