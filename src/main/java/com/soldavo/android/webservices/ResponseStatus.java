/*
 * Pairs each status constant with a fixed integer code and answers two questions: whether a code
 * is a success, and which constant matches a raw number.
 */
package com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResponseStatus {
    DEFAULT_ERROR(-1),
    OK(200),
    OK_CREATED(201),
    OK_NO_RESPONSE(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    REQUEST_TIMEOUT(408),
    PRECONDITION_FAILED(412),
    GENERIC_ERROR(500),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final ResponseStatus$Companion Companion = new ResponseStatus$Companion();
    private final int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    /**
     * Delegates to the companion's linear scan over values(); an unlisted number such as 404 falls
     * back to GENERIC_ERROR, while -1 finds DEFAULT_ERROR.
     */
    public static final ResponseStatus fromStatusCodeInt(int statusCode) {
        Companion.getClass();
        return ResponseStatus$Companion.fromStatusCodeInt(statusCode);
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isSuccessResponse() {
        int code = this.code;
        return 200 <= code && code < 300;
    }
}
