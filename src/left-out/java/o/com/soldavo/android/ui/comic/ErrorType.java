/*
 * Enumerates two comic error kinds, setup and out of memory, and getEntries returns one list built
 * when the class loads.
 */
package o.com.soldavo.android.ui.comic;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * Passed to ComicDataSource.logError.
 */
public enum ErrorType {
    PLAYBACK_ERROR_COMIC_SETUP,
    PLAYBACK_ERROR_OUT_OF_MEMORY;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
