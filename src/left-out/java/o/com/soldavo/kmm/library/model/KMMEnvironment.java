/*
 * Lists five server environments, DEV through PROD; KMMUrlFactory's switch table indexes by these
 * ordinals, so reordering constants changes which slot each one uses.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMEnvironment {
    DEV,
    MEDIA_DEV,
    MEDIA_TEST,
    STAGING,
    PROD;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
