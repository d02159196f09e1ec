/*
 * Nine promo kinds, with UNKNOWN last; one Companion instance and an entries object built from
 * values() are both created when the class loads.
 */
package o.com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum PromoType {
    ARTIST,
    COLLECTION,
    GENRE,
    PUBLISHER,
    SERIES,
    TAG,
    TITLE,
    EXTERNAL,
    UNKNOWN;

    public static final PromoType$Companion Companion = new PromoType$Companion();
    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
