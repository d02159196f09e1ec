/*
 * Two log levels, INFO at ordinal 0 and ERROR at 1, read through
 * AndroidKmmLoggerDelegate$WhenMappings.
 */
package com.soldavo.kmm.library.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMLogLevel {
    INFO,
    ERROR;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
