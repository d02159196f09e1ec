/*
 * Maps eleven status constants to integer codes, -1 for DEFAULT_ERROR and HTTP codes for the rest,
 * and treats any 2xx code as success; lookup by raw number is passed to ResponseStatus$Companion.
 */
package com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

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
    
    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());
    public static final ResponseStatus$Companion Companion_2 = new ResponseStatus$Companion();
    private final int code;

    private ResponseStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isSuccessResponse() {
        // The range is half-open, so 200, 201 and 204 count as success while 412 or -1 do not.
        return 200 <= this.code && this.code < 300;
    }

    public static final ResponseStatus fromStatusCodeInt(int statusCode) {
        return ResponseStatus$Companion.fromStatusCodeInt(statusCode);
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
