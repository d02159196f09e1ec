/*
 * Pairs eleven status constants with fixed integer codes, -1 for DEFAULT_ERROR and 200 to 504 for
 * the rest; unlike ResponseStatus it offers no success test or lookup by number.
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMHttpResponseStatus {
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
    
    /**
     * Created before $ENTRIES during enum initialisation; its class declares no members.
     */
    public static final KMMHttpResponseStatus$Companion Companion = new KMMHttpResponseStatus$Companion();
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;

    private KMMHttpResponseStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
