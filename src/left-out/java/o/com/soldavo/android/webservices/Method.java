package o.com.soldavo.android.webservices;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

/**
 * HTTP verbs for web service calls; HEAD is absent from KMMHttpMethod.
 */
public enum Method {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
