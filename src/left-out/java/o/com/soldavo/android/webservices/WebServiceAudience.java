package o.com.soldavo.android.webservices;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

/**
 * Audience a request targets: any, children only or adult only.
 */
public enum WebServiceAudience {
    ANY,
    CHILDREN,
    ADULT;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
