package o.com.soldavo.android.bean.graphql;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

public enum Audience {
    ALL,
    CHILDREN;

    /**
     * Built once at class load, so getEntries returns the same instance on every call.
     */
    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
