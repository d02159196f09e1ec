/*
 * Enum with two constants whose entries object is built once, at class initialisation, from
 * values().
 */
package o.com.soldavo.android.controller.registration;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum MessageType
{
    NO_MESSAGE,
    EMPTY_SEARCH_RESULT_MESSAGE;
    
    /**
     * getEntries returns this same cached object on every call.
     */
    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());
    
    public static EnumEntries getEntries()
    {
        return $ENTRIES;
    }
}
