/*
 * Lists the three mini player commands, play, pause and terminate, with the entries list built
 * once.
 */
package o.com.soldavo.android.ui.miniplayer;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum MiniPlayerAction {
    PLAY,
    PAUSE,
    TERMINATE;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
