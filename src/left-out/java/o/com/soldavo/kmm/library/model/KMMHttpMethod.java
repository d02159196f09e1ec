package o.com.soldavo.kmm.library.model;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

/**
 * Unlike Method, this has no HEAD and declares DELETE before PUT.
 */
public enum KMMHttpMethod {
    GET,
    POST,
    DELETE,
    PUT;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
