/*
 * Enumerates two kinds of foreground work and turns each into an integer flag. A static
 * initializer builds the entries list from values() when the class loads, and getEntries returns
 * that same stored list.
 */
package o.com.soldavo.android.ui.util;

import coil.network.HttpException;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum ServiceCompat$ForegroundServiceType {
    MEDIA_PLAYBACK,
    DATA_SYNC;

    private static final EnumEntries entries;

    public static EnumEntries getEntries() {
        return entries;
    }

    static {
        // Runs once at class initialization, after the constants exist, so values() already holds
        // both.
        entries = UuidKt.enumEntries(values());
    }

    /**
     * Maps each value to the platform's foreground service type flag: 2 for media playback, 1 for
     * data sync.
     */
    public final int toForegroundServiceTypeInt() {
        int foregroundServiceType = 8;
        switch (this) {
            case MEDIA_PLAYBACK: {
                foregroundServiceType = 2;
                break;
            }
            case DATA_SYNC: {
                foregroundServiceType = 1;
                break;
            }
            default: {
                throw new HttpException();
            }
        }
        return foregroundServiceType;
    }
}
